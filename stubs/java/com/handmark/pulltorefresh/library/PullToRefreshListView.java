// Stand-in for the Android-PullToRefresh library 1.x (not served by any registry): a ListView with a one-row pull header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		TextView header = new TextView(context);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText("Pull to refresh");
		// A fixed text row replaces the real library's arrow-and-label loading header and always
		// sits at the list's top.
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		if (listView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		return first == null || first.getTop() >= listView.getPaddingTop();
	}
}

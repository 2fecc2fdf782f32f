/*
 * Pull-to-refresh list fragment that loads its content as a string through a Loader and hands it
 * to subclasses. onCreate passes the argument stored under KEY_STRING to initData, then asks
 * initUrl for the URL. onActivityCreated sets the footer, hides the list and gets the
 * LoaderManager, which onStart uses to start loader 0 through createLoader. When a load finishes,
 * the fragment shows the list, passes the loader id and text to setAdapter, and ends any
 * pull-to-refresh animation.
 */
package com.tortalin.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.receiver.FragmentReceiver;
import com.tortalin.ntuc.task.FragmentTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ListViewFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<String>, FragmentReceiver.Receiver {
	public static final String KEY_STRING = "data";
	protected static final int loader_id = 0;
	protected static final int refresh_id = 1;
	protected static final int loadmore_id = 2;
	protected static final String TAG_STRING = "Lifecycle";
	protected String url;
	protected App app;
	protected PullToRefreshListView pullToRefreshView;
	protected FragmentReceiver receiver;
	protected TextView emptyView;
	protected ProgressBar progressBar;
	protected abstract void refresh();

	protected LoaderManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getActivity().getApplication();
		try {
			// initUrl runs only if initData returns normally; an exception from either step,
			// including missing arguments, is caught and url stays unassigned.
			initData(this.getArguments().getString(KEY_STRING));
			this.url=initUrl();
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pullrefresh_listview_fragment,
				container, false);
		pullToRefreshView = (PullToRefreshListView) root
				.findViewById(R.id.fragment_listview);
		// ListFragment finds its list by android.R.id.list, so giving the inner ListView that id
		// makes getListView return the pull-to-refresh list.
		pullToRefreshView.getRefreshableView().setId(android.R.id.list);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture hands off to the subclass's refresh; the header animation is
				// stopped later in onLoadFinished.
				refresh();
			}
		});
		pullToRefreshView.setDisableScrollingWhileRefreshing(true);
		pullToRefreshView.getRefreshableView().setDivider(
				new ColorDrawable(Color.TRANSPARENT));
		pullToRefreshView.getRefreshableView().setDividerHeight(10);
		emptyView = (TextView) root.findViewById(android.R.id.empty);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFooter();
		// The list starts hidden until the first load finishes.
		showContent(false);
		manager = getLoaderManager();
	}

	@Override
	public void onStart() {
		super.onStart();
		// manager is set in onActivityCreated, which runs before onStart; initLoader reuses an
		// existing loader with id 0 and delivers its last result instead of creating a new one.
		manager.initLoader(loader_id, null, this);
	}

	@Override
	public void onReceiveResult(int requestCode, Bundle data) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract String initUrl();
	protected abstract void initData(String data);
	protected abstract FragmentTask createLoader(int id, Bundle args);

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return createLoader(id, args);
	}

	protected abstract void setAdapter(int id, String result);

	@Override
	public void onLoaderReset(Loader<String> loader) {
		showContent(false);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {
		showContent(true);
		// The loader's own id goes with the result, so a single setAdapter handles every loader
		// that createLoader builds.
		setAdapter(loader.getId(), result);
		onRefreshCompleted();
	}

	private void onRefreshCompleted() {
		// onRefreshComplete is called only while a pull refresh is active, so loads not started by
		// a pull leave the header alone.
		if (this.pullToRefreshView.isRefreshing()) {
			this.pullToRefreshView.onRefreshComplete();
		}
	}

	protected abstract void setEmpty(String emptyStr);

	protected void showContent(boolean content) {
		try {
			// When setListShown throws, as ListFragment does for a custom content view, the
			// subclass's showList toggles the list instead.
			setListShown(content);
		} catch (Exception e) {
			showList(content);
		}
	}

	protected void showNocontent(String result) {
		// The list area is shown first so the empty text can be seen; if setEmpty throws, a
		// load-error toast appears instead.
		showContent(true);
		try {
			setEmpty("No data");
		} catch (Exception e) {
			FunctionUtil.toastMessage(getActivity(),
					getString(R.string.load_error));
		}
	}

	protected abstract void setFooter();

	protected abstract void showList(boolean show);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("fragment destroy","destroy");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.d("fragment stoped","stoped");
	}
}

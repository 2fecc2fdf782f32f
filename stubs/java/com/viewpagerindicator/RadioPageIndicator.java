// Stand-in for the app's radio-button page indicator built on ViewPagerIndicator (not served by any registry): one radio per page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioPageIndicator extends RadioGroup implements PageIndicator {
	private ViewPager viewPager;

	public RadioPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(HORIZONTAL);
		}
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = indexOfChild(findViewById(checkedId));
				if (viewPager != null && position >= 0 && position != viewPager.getCurrentItem()) {
					viewPager.setCurrentItem(position);
				}
			}
		});
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		removeAllViews();
		int count = view.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = new RadioButton(getContext());
			button.setId(View.generateViewId());
			addView(button);
		}
		view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkPage(position);
			}
		});
		checkPage(view.getCurrentItem());
	}

	private void checkPage(int position) {
		View button = getChildAt(position);
		if (button != null && getCheckedRadioButtonId() != button.getId()) {
			check(button.getId());
		}
	}
}

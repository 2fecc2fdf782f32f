// Stand-in for the ViewPagerIndicator library (not served by any registry): the indicator interface the app uses.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
	void setViewPager(ViewPager view);
}

/*
 * Contract for a view that follows a ViewPager's pages: it binds to a pager, optionally at a
 * starting page, and, being a page-change listener itself, can pass those events on to another
 * listener.
 */
package com.ellaza.ezsawaari.utils;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{

	void setViewPager(ViewPager view);
	
	void notifyDataSetChanged();

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}

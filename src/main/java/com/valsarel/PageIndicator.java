package com.valsarel;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/** Follows the pages of this pager. */
	void setViewPager(ViewPager view);
}

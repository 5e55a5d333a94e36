package com.valsarel;

/**
 * Provide accesses to the icon resources.
 */
public interface IconPagerAdapter {
	/**
	 * This returns the icon resource for the page at index, from 0 to getCount() - 1.
	 */
	int getIconResId(int index);

	int getCount();
}

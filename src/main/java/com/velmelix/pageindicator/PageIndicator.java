/*
 * Defines what a page indicator must do: listen to a ViewPager's page changes, attach to a pager,
 * refresh its data and select pages.
 */
package com.velmelix.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);
}

/*
 * Supplies four manager dashboard tabs, each a new ManagerDashboardStatsFragment whose arguments
 * name a report period and the current rating range. setMinAndMaxRating stores the range that
 * getItem copies into each fragment. Because getItemPosition returns POSITION_NONE, a data-set
 * change makes the pager rebuild its fragments so that they pick up a new range.
 */
package com.velmelix.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velmelix.aeva.ManagerDashboardStatsFragment;
import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.pageindicator.TitleProvider;

public class ManagerDashboardPagerAdapter extends FragmentStatePagerAdapter implements TitleProvider {

	private int minRating;
	private int maxRating;

	public ManagerDashboardPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		Fragment fragment = new ManagerDashboardStatsFragment();
		// Positions 0 to 3 map to day, week, month and campaign reports; any other position leaves
		// report_type out of the bundle.
		switch (position) {
		case 0:
			bundle.putString("report_type", CollatedActivityReport.ReportType.DAY.toString());
			break;
		case 1:
			bundle.putString("report_type", CollatedActivityReport.ReportType.WEEK.toString());
			break;
		case 2:
			bundle.putString("report_type", CollatedActivityReport.ReportType.MONTH.toString());
			break;
		case 3:
			bundle.putString("report_type", CollatedActivityReport.ReportType.CAMPAIGN.toString());
			break;
		}
		
		bundle.putInt("minRating", minRating);
		bundle.putInt("maxRating", maxRating);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public String getTitle(int position) {
		Resources resources = VectorApplication.getInstance().getResources();
		String title = null;
		switch (position) {
		case 0:
			title = resources.getString(R.string.manager_dashboard_tab_today);
			break;
		case 1:
			title = resources.getString(R.string.manager_dashboard_tab_week);
			break;
		case 2:
			title = resources.getString(R.string.manager_dashboard_tab_month);
			break;
		case 3:
			title = resources.getString(R.string.manager_dashboard_tab_campaign);
			break;
		}
		return title;
	}
	
	/**
	 * The range only reaches fragments built after this call, so existing pages see it only once
	 * the pager is notified and recreates them.
	 */
	public void setMinAndMaxRating(int min, int max){
		minRating = min;
		maxRating = max;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
}

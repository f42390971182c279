/*
 * Serves two fixed report pages, QPR and activity, each a fragment created with the current Week
 * in its arguments. setWeek finds fragments that already exist by FragmentPagerAdapter's tag
 * scheme and passes the new week to them. Fragments created later pick the week up in getItem.
 */
package com.velmelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmelix.aeva.ActivityReportFragment;
import com.velmelix.aeva.QprReportFragment;
import com.velmelix.aeva.R;
import com.velmelix.aeva.WeekReportFragment;
import com.velmelix.db.entity.Week;
import com.velmelix.pageindicator.TitleProvider;

public class WeekReportPagerAdapter extends FragmentPagerAdapter implements
        TitleProvider {

    private FragmentManager fragmentManager;
    private Week week;

    public WeekReportPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its fragments: the container view id and the
     * item id, which by default is the position.
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Already-created fragments must implement WeekReportFragment.OnWeekChangeListener, or the
     * cast fails.
     */
    public void setWeek(Week week) {
        this.week = week;
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = findFragment(i);
            if (fragment != null) {
                ((WeekReportFragment.OnWeekChangeListener) fragment).onWeekChange(week);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for a page whose fragment has not been added yet. The lookup assumes the
     * pager's view id is R.id.reportSections.
     */
    public Fragment findFragment(int position) {
        return fragmentManager.findFragmentByTag(makeFragmentName(
                R.id.reportSections, position));
    }

    @Override
    public Fragment getItem(int position) {
        // Called only for positions with no existing fragment. Since getCount is 2, only 0 and 1
        // arrive here.
        Bundle args = new Bundle();
        Fragment fragment = null;
        switch (position) {
            case 0:
                args.putSerializable("week", week);
                fragment = new QprReportFragment();
                break;
            case 1:
                args.putSerializable("week", week);
                fragment = new ActivityReportFragment();
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public String getTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "QPR";
                break;
            case 1:
                title = "ACTIVITY";
                break;
        }
        return title;
    }

}

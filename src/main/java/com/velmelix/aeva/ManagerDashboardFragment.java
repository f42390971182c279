/*
 * Builds a tabbed pager of office stats whose pages belong to this fragment's child fragment
 * manager, and keeps the star-rating range chosen in the filter dialog. Picking a range stores it
 * here and passes it to the pager adapter. A sync calls update, which reaches the pages only
 * through a local broadcast, not through the adapter.
 */
package com.velmelix.aeva;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.adapter.ManagerDashboardPagerAdapter;
import com.velmelix.dialog.FilterDemoDialog;
import com.velmelix.dialog.FilterDemoDialogButtonPressedListener;
import com.velmelix.pageindicator.TabPageIndicator;

/**
 * Home of managers: the office stats in Today/Week/Month/Campaign tabs (ManagerDashboardStatsFragment
 * pages), with a star filter. A finished sync reloads the pages through the "update_data" broadcast.
 */
public class ManagerDashboardFragment extends Fragment implements View.OnClickListener, IUpdatable {

    private ManagerDashboardPagerAdapter adapter;
    /**
     * Both are 0 until the filter is first set. The dialog opens with the current pair, so it
     * shows the last choice.
     */
    private int minRating = 0;
    private int maxRating = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a themed context makes the layout, tab indicator included, use
        // WhiteTabsTheme whatever the activity's theme is.
        Context context = new ContextThemeWrapper(getActivity(), R.style.WhiteTabsTheme);
        inflater = inflater.cloneInContext(context);
        View view = inflater.inflate(R.layout.fragment_manager_dashboard, container, false);
        view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
        view.findViewById(R.id.btnFilter).setOnClickListener(this);

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new ManagerDashboardPagerAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSlidingMenu:
                ((BaseActivity) getActivity()).toggle();
                break;
            case R.id.btnFilter:
                new FilterDemoDialog(getActivity(), minRating, maxRating, new FilterDemoDialogButtonPressedListener() {

                    @Override
                    public void onSetButtonPressed(int newMinRating, int newMaxRating) {
                        minRating = newMinRating;
                        maxRating = newMaxRating;
                        // The adapter rebuilds every page with the new range.
                        adapter.setMinAndMaxRating(minRating, maxRating);
                        adapter.notifyDataSetChanged();
                    }

                    // Reset and close change nothing here, so the last range set stays in force.
                    @Override
                    public void onResetButtonPressed() { }

                    @Override
                    public void onCloseButtonPressed() { }
                });
                break;
        }
    }

    @Override
    public void update() {
        // Skipped while the fragment has no activity, since the broadcast manager needs a context.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent(ManagerDashboardStatsFragment.BROADCAST_ACTION_UPDATE_DATA));
        }
    }
}

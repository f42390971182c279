/*
 * Shows sales or office performance in tabbed pages, choosing a manager or rep pager adapter by
 * the role passed in the intent, and lets the user filter by a star-rating range. The range lives
 * in minRating and maxRating, and a chip appears only when both are nonzero. Every change to the
 * range goes through checkFilterLayout, which rebuilds the chips, hands the range to the active
 * adapter and shows the bar only when a chip exists. Tab changes from the indicator are forwarded
 * to the same adapter.
 */
package com.velmelix.aeva;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.adapter.ManagerPerformancePagerAdapter;
import com.velmelix.adapter.RepPerformancePagerAdapter;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.FilterDemoDialog;
import com.velmelix.dialog.FilterDemoDialogButtonPressedListener;
import com.velmelix.pageindicator.PageIndicator;
import com.velmelix.pageindicator.TabPageIndicator;

public class RepManagerPerformanceActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";
    public static final String KEY_COMPANY_NUMBER = "company_number";
    public static final String KEY_TAB_ID = "tab_id";

    private ViewPager pager;
    private PageIndicator indicator;
    private LinearLayout filtersLayout;
    private HorizontalScrollView filterBar;
    private RepPerformancePagerAdapter repAdapter;
    private ManagerPerformancePagerAdapter managerAdapter;
    private String role = Profile.Role.ROLE_REP.toString();
    private String repProfileId = "";
    private String companyNumber = "";
    private int tabId = 0;
    /**
     * Both start at 0, so the filter bar starts hidden.
     */
    private int minRating = 0;
    private int maxRating = 0;

    @Override
    protected void saveActivityIntent() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.WhiteTabsTheme);
        setContentView(R.layout.activity_sales_performance);

        // Missing string extras replace the defaults with null; a missing tab id falls back to 0.
        if (getIntent() != null) {
            role = getIntent().getStringExtra(KEY_USER_ROLE);
            repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
            companyNumber = getIntent().getStringExtra(KEY_COMPANY_NUMBER);
            tabId = getIntent().getIntExtra(KEY_TAB_ID, 0);
        }

        String titleText = getString(R.string.sales_performance);
        if (Profile.Role.ROLE_MANAGER.equals(role)) {
            titleText = getString(R.string.office_performance);
        }
        ((TextView) findViewById(R.id.actionBarTitle)).setText(titleText);

        filterBar = (HorizontalScrollView) findViewById(R.id.filterBar);
        filtersLayout = (LinearLayout) findViewById(R.id.filtersLayout);
        findViewById(R.id.btnFilter).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        // Only one adapter is created and the other field stays null, which is how
        // checkFilterLayout picks its target.
        if (Profile.Role.ROLE_MANAGER.equals(role)) {
            managerAdapter = new ManagerPerformancePagerAdapter(this, minRating, maxRating);
            pager.setAdapter(managerAdapter);
        } else {
            repAdapter = new RepPerformancePagerAdapter(this, repProfileId, companyNumber, minRating, maxRating);
            pager.setAdapter(repAdapter);
        }
        // The start tab goes to both the pager and the indicator so both begin on the same page.
        pager.setCurrentItem(tabId);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);
        indicator.setCurrentItem(tabId);

        checkFilterLayout();
    }

    /**
     * Rebuilds the chip row from scratch on each call. Example: 3 and 3 gives "3 " plus the star
     * string, 2 and 4 gives "2-4 " plus the stars string; if either bound is 0 no chip is added
     * and the bar is hidden. The range is passed to the adapter even when unset.
     */
    public void checkFilterLayout() {
        filtersLayout.removeAllViews();

        boolean isShow = false;
        if (minRating != 0 && maxRating != 0) {
            String filterItemText;
            if (minRating == maxRating) {
                filterItemText = minRating + " " + getString(R.string.star);
            } else {
                filterItemText = minRating + "-" + maxRating + " " + getString(R.string.stars);
            }
            addFilterItem(R.string.filter_item_rating, filterItemText);
            isShow = true;
        }

        if (repAdapter != null) {
            repAdapter.setRating(minRating, maxRating);
        } else if (managerAdapter != null) {
            managerAdapter.setRating(minRating, maxRating);
        }
        filterBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the given text when non-empty, otherwise the resource named by filterNameResId; tapping
     * the chip removes the filter it stands for.
     */
    public void addFilterItem(final int filterNameResId, String notResourceText) {
        View filterItem = LayoutInflater.from(this).inflate(R.layout.layout_tag_item, null);
        filterItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFilterItem(filterNameResId);
            }
        });

        if (!TextUtils.isEmpty(notResourceText)) {
            ((TextView) filterItem.findViewById(R.id.filterText)).setText(notResourceText);
        } else {
            ((TextView) filterItem.findViewById(R.id.filterText)).setText(filterNameResId);
        }
        filtersLayout.addView(filterItem);
    }

    /**
     * Only the rating filter has state to clear; any other id just rebuilds the row.
     */
    public void removeFilterItem(final int filterNameResId) {
        switch (filterNameResId) {
            case R.string.filter_item_rating:
                minRating = 0;
                maxRating = 0;
                break;
        }
        checkFilterLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int pageNumber) {
        if (Profile.Role.ROLE_MANAGER.equals(role)) {
            managerAdapter.setCurrentPage(pageNumber);
        } else {
            repAdapter.setCurrentPage(pageNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnFilter:
                // The dialog opens with the current range; Set applies the new range through
                // checkFilterLayout, while Reset and Close leave it unchanged.
                new FilterDemoDialog(this, minRating, maxRating, new FilterDemoDialogButtonPressedListener() {

                    @Override
                    public void onSetButtonPressed(int newMinRating, int newMaxRating) {
                        minRating = newMinRating;
                        maxRating = newMaxRating;
                        checkFilterLayout();
                    }

                    @Override
                    public void onResetButtonPressed() { }

                    @Override
                    public void onCloseButtonPressed() { }
                });
                break;
        }
    }
}

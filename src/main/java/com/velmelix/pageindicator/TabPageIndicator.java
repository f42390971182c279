/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps the tabs and
 * the pager in step both ways. A tap calls the pager's setCurrentItem, and the pager's page
 * changes reach this class because it registers itself as the pager's page change listener. Tab i
 * always stands for page i, so indexes pass unchanged between tabs and pages, and page events are
 * passed on to the listener set here. setViewPager must come first, since notifyDataSetChanged and
 * setCurrentItem both need the bound pager.
 */
package com.velmelix.pageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;

/**
 * A scrollable row of tabs, one per pager page, titled by the adapter's TitleProvider. A tap on a
 * tab selects its page and the selected tab follows the pager. The selected tab is in the selected
 * state. The theme attribute tabPageIndicatorStyle styles the tabs (TextViews); without it they get
 * plain text colours from the code.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Child i is the tab of page i; clicks and setSelectedTab depend on that order.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // This works as a page index because notifyDataSetChanged adds the tabs in page order.
            int index = tabLayout.indexOfChild(view);
            viewPager.setCurrentItem(index);
            // The tab is marked here as well, so it shows as selected even when the pager reports
            // no page change.
            setSelectedTab(index);
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the zero-width, weight-1 tabs spread evenly across the width
        // when they fit.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // The old pager stops calling this indicator.
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter.");
        }
        viewPager = view;
        // This takes the pager's one listener slot, which is why other listeners must go through
        // setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager is bound first, since setCurrentItem throws while no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * The listener hears the pager's page changes through this indicator.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter; call it after the adapter's pages change.
     */
    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A TitleProvider adapter's titles are used instead of getPageTitle.
            CharSequence title = adapter instanceof TitleProvider
                    ? ((TitleProvider) adapter).getTitle(i) : adapter.getPageTitle(i);
            tabLayout.addView(createTab(title),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // New tabs start unselected, so the current page is marked again.
        setSelectedTab(viewPager.getCurrentItem());
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        setSelectedTab(item);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext(), null, R.attr.tabPageIndicatorStyle);
        if (!getContext().getTheme().resolveAttribute(R.attr.tabPageIndicatorStyle, new TypedValue(), true)) {
            // The fallback padding is 12 dp, for example 24 px at density 2.0.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            // The selected spec must come first: the empty spec matches every state, and the first
            // matching spec wins.
            tab.setTextColor(new ColorStateList(
                    new int[][] {{android.R.attr.state_selected}, {}},
                    new int[] {0xFF222222, 0xFF888888}));
        }
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setText(title);
        tab.setFocusable(true);
        tab.setOnClickListener(tabClickListener);
        return tab;
    }

    private void setSelectedTab(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        // This is null when the index is out of range, for example with no pages, so nothing
        // scrolls.
        final View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Posted so the tab has its place once a pending layout is done.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: with a 400 px view and a tab at left 600 and width 100, it
                    // scrolls to 450; targets out of range are clamped by the scroll view.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step with swipes before passing the event on.
        setSelectedTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

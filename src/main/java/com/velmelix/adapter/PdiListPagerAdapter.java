/*
 * Pages four ListViews that share one rep list, each backed by a PdiListAdapter filtered by the
 * SortType for its index: all reps, checked in, not checked in, and no check-in for two or more
 * days. Every page is built once in the constructor and given a reference to the same items list,
 * so setData refills that list once and refreshes only the selected page's adapter; other pages
 * rebuild their rows when selected through the page change listener. Row clicks and checkbox
 * changes go through two shared listeners that resolve the ManagerRepView from the selected page's
 * ListView position and forward it to OnPdiActionsListener.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.pageindicator.TabPageIndicator;
import com.velmelix.pageindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class PdiListPagerAdapter extends PagerAdapter implements TitleProvider {
    /**
     * The pages list is built in the constructor from this value; setCount afterwards changes only
     * the count reported to the pager.
     */
    private int pagesCount = 4;
    private int selectedPage;

    public void setCount(int count) {
        pagesCount = count;
    }

    class PdiPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // selectedPage is stored before refreshing so getSelectedAdapter and getItemsCount
            // already refer to the new page.
            selectedPage = position;
            ((PdiListAdapter) pagesView.get(position).getAdapter()).updateData();

            if (onPdiActionsListenerListener != null) {
                onPdiActionsListenerListener.onSelectedPageLoaded(getItemsCount());
            }
        }

    }

    private final ArrayList<ManagerRepView> items = new ArrayList<ManagerRepView>();
    /**
     * pagesCount is declared earlier, so its value 4 is already assigned when this capacity is
     * read.
     */
    private final ArrayList<ListView> pagesView = new ArrayList<ListView>(pagesCount);
    private final PdiPageChangeListener pdiPageChangeListener = new PdiPageChangeListener();
    private Context context;
    private OnPdiActionsListener onPdiActionsListenerListener;

    public PdiListPagerAdapter(TabPageIndicator tabPageIndicator) {
        context = tabPageIndicator.getContext();
        pagesView.clear();
        // onCheckedChangeListener and onClickListener are field initializers, which run in textual
        // order before the constructor body, so getView receives non-null listeners here.
        for (int i = 0; i < pagesCount; i++) {
            pagesView.add(getView(i));
        }
        tabPageIndicator.setOnPageChangeListener(pdiPageChangeListener);
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the ListView itself, so identity decides the match.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        collection.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The same ListView is reused on every instantiation; destroyItem removes it from the
        // container, which lets it be added again later.
        View view = pagesView.get(position);
        collection.addView(view);
        return view;
    }

    private ListView getView(int pagePosition) {
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setFastScrollEnabled(false);
        PdiListAdapter listViewAdapter = new PdiListAdapter(context);
        // Passes the shared items list by reference, so later setData calls change every page's
        // source.
        listViewAdapter.setData(items, getPageSortType(pagePosition));
        listViewAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
        listViewAdapter.setOnClickListener(onClickListener);
        listView.setAdapter(listViewAdapter);
        return listView;
    }

    private ManagerRepView getPdiItem(View v) {
        int position = 0;
        ListView listView = pagesView.get(selectedPage);
        if (listView != null) {
            // Finds the row that contains the clicked view within the selected page; with no list
            // view the first rep is used.
            position = listView.getPositionForView(v);
        }
        return getSelectedAdapter().getItem(position);
    }

    private PdiListAdapter.SortType getPageSortType(int pagePosition) {
        // Index 0 to 3 map to the four filters; any other index falls back to ALL.
        PdiListAdapter.SortType sortType = null;
        switch (pagePosition) {
            case 0:
                sortType = PdiListAdapter.SortType.ALL;
                break;
            case 1:
                sortType = PdiListAdapter.SortType.CHECK_IN;
                break;
            case 2:
                sortType = PdiListAdapter.SortType.NO_CHECK_IN;
                break;
            case 3:
                sortType = PdiListAdapter.SortType.NO_CHECK_IN_TWO_PLUS_DAYS;
                break;
            default:
                sortType = PdiListAdapter.SortType.ALL;
        }
        return sortType;
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ManagerRepView pdiItem = getPdiItem(buttonView);
            // The model is updated before the callback so the listener sees the new check-in
            // state.
            pdiItem.setCheckedIn(isChecked);
            if (onPdiActionsListenerListener != null) {
                onPdiActionsListenerListener.onPdiItemCheckedChange(pdiItem, isChecked);
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ManagerRepView pdiItem = getPdiItem(v);
            if (onPdiActionsListenerListener != null) {
                onPdiActionsListenerListener.onPdiItemClick(v, pdiItem);
            }
        }
    };

    public void setData(List<ManagerRepView> items) {
        this.items.clear();
        this.items.addAll(items);
        // Only the visible page is refreshed here; the others refresh when they are selected.
        getSelectedAdapter().updateData();
    }

    private PdiListAdapter getSelectedAdapter() {
        return (PdiListAdapter) pagesView.get(selectedPage).getAdapter();
    }

    public int getItemsCount() {
        return getSelectedAdapter().getCount();
    }

    @Override
    public String getTitle(int position) {
        // Titles exist only for positions 0 to 3; any other position returns null.
        String title = null;
        switch (position) {
            case 0:
                title = context.getString(R.string.all_reps);
                break;
            case 1:
                title = context.getString(R.string.checked_in);
                break;
            case 2:
                title = context.getString(R.string.no_check_in);
                break;
            case 3:
                title = context.getString(R.string.two_plus_days);
                break;
        }

        return title;
    }

    public void setOnPdiActionsListenerListener(OnPdiActionsListener onPdiActionsListenerListener) {
        this.onPdiActionsListenerListener = onPdiActionsListenerListener;
    }

    public interface OnPdiActionsListener {
        public void onPdiItemCheckedChange(ManagerRepView pdiItem, boolean isChecked);

        public void onPdiItemClick(View v, ManagerRepView pdiItem);

        public void onSelectedPageLoaded(int size);
    }

}

/*
 * Builds the assistant's sliding menu as a ViewPager of child fragments under a tab indicator,
 * inflated with a white bold tab theme. getPageId and setPage let callers read or turn the page;
 * before onCreateView has set the pager they report page 0 and ignore the request.
 */
package com.velmelix.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.adapter.AssistantMenuPagerAdapter;
import com.velmelix.aeva.R;
import com.velmelix.pageindicator.TabPageIndicator;

/**
 * The assistant's menu: like ManagerMenuFragment, two tabbed pages (rep menu at 0, manager menu
 * at 1), starting on the rep page that holds the assistant's home.
 */
public class AssistantMenuFragment extends Fragment {

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme must reach the inflater before inflation so that the tab indicator in the
        // layout takes WhiteBoldTabsTheme. cloneInContext returns a new inflater and leaves the
        // one passed in unchanged.
        Context myContext = new ContextThemeWrapper(getActivity(), R.style.WhiteBoldTabsTheme);
        inflater = inflater.cloneInContext(myContext);
        View view = inflater.inflate(R.layout.fragment_manager_menu, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the page fragments nested fragments of this one.
        pager.setAdapter(new AssistantMenuPagerAdapter(getChildFragmentManager()));
        ((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
        return view;
    }

    public int getPageId() {
        return pager != null ? pager.getCurrentItem() : 0;
    }

    public void setPage(int pos) {
        if (pager != null) {
            pager.setCurrentItem(pos);
        }
    }
}

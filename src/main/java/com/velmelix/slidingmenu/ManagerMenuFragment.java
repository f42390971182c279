/*
 * Hosts a tabbed menu: a pager filled by ManagerMenuPagerAdapter, with a tab indicator bound to
 * it. The starting page is 1, or 0 when the force flag is set, so the flag must be set before the
 * view is created. getPageId and setPage work through the pager and do nothing useful until
 * onCreateView has run.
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

import com.velmelix.adapter.ManagerMenuPagerAdapter;
import com.velmelix.aeva.R;
import com.velmelix.pageindicator.PageIndicator;
import com.velmelix.pageindicator.TabPageIndicator;

public class ManagerMenuFragment extends Fragment {
	private PageIndicator indicator;
	private ManagerMenuPagerAdapter adapter;
	private ViewPager pager;
	
    private boolean forceDefaultRepMenu = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context myContext = new ContextThemeWrapper(getActivity(), R.style.WhiteBoldTabsTheme);
		// The inflater is cloned with the themed context, so only this fragment's views get the
		// tab theme.
		inflater = inflater.cloneInContext(myContext);
		View view = inflater.inflate(R.layout.fragment_manager_menu, container, false);
		// Uses the child fragment manager, so the pages are nested inside this fragment.
		adapter = new ManagerMenuPagerAdapter(getChildFragmentManager());
		
		int pagerPage = isForceDefaultRepMenu() ? 0 : 1;
		
		pager = (ViewPager)view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPage);
		
		indicator = (TabPageIndicator)view.findViewById(R.id.indicator);

		indicator.setViewPager(pager);
		// The indicator is given the same starting page as the pager, so both start on the same
		// tab.
		indicator.setCurrentItem(pagerPage);
		
		return view;
	}

    public int getPageId() {
    	// Returns 0 before the view exists, which is the same value as the forced default page.
    	return pager != null ? pager.getCurrentItem() : 0;
    }
    
    public void setPage(int pos) {
    	if (pager != null) {
    		pager.setCurrentItem(pos);
    	}
    }

	public boolean isForceDefaultRepMenu() {
		return forceDefaultRepMenu;
	}

	public void setForceDefaultRepMenu(boolean forceDefaultRepMenu) {
		this.forceDefaultRepMenu = forceDefaultRepMenu;
	}

}

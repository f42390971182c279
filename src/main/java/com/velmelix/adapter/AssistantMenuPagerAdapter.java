/*
 * A pager adapter with two pages, each a new SlidingMenuFragment whose arguments carry a
 * "key_role" string. Position 0 gets the rep role and position 1 the manager role. getTitle reads
 * the matching page titles from the application's resources.
 */
package com.velmelix.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Profile;
import com.velmelix.pageindicator.TitleProvider;
import com.velmelix.slidingmenu.SlidingMenuFragment;

public class AssistantMenuPagerAdapter extends FragmentStatePagerAdapter implements TitleProvider {
	
	public AssistantMenuPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle data = new Bundle();
		Fragment fragment = new SlidingMenuFragment();
		switch (position) {
		case 0:
			data.putString("key_role", Profile.Role.ROLE_REP.toString());
			
			break;
		case 1:
			data.putString("key_role", Profile.Role.ROLE_MANAGER.toString());
			
			break;
		// Any position other than 0 or 1 gets an empty Bundle with no key_role. getCount of 2
		// keeps the pager from requesting such positions.
		default:
			break;
		}
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public String getTitle(int position) {
		Resources res = VectorApplication.getInstance().getResources();
		String title = null;
		switch (position) {
		case 0:
			title = res.getString(R.string.sales_rep);
			break;
		case 1:
			title = res.getString(R.string.sales_manager);
			break;
		// Any position other than 0 or 1 leaves the title null.
		default:
			break;
		}
		return title;
	}
}

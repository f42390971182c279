/*
 * Supplies two menu tabs, each a new SlidingMenuFragment whose key_role argument selects the rep
 * menu at position 0 and the manager menu at position 1, with titles taken from string resources.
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

public class ManagerMenuPagerAdapter extends FragmentStatePagerAdapter implements TitleProvider {

	public ManagerMenuPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		Fragment fragment = new SlidingMenuFragment();
		// A position other than 0 or 1 yields a fragment with an empty bundle, and getTitle
		// returns null for it.
		switch (position)
		{
		case 0:
			bundle.putString("key_role", Profile.Role.ROLE_REP.toString());
			break;
		case 1:
			bundle.putString("key_role", Profile.Role.ROLE_MANAGER.toString());
			break;
		}
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public String getTitle(int position) {
		// Titles are read from the application's resources, so the adapter holds no context of its
		// own.
		Resources resources = VectorApplication.getInstance().getResources();
		String title = null;
		switch (position) {
		case 0:
			title = resources.getString(R.string.sales_rep);
			break;
		case 1:
			title = resources.getString(R.string.sales_manager);
			break;
		}
		return title;
	}
}

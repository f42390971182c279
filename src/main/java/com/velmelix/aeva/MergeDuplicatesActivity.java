/*
 * Hosts a single MergeDuplicatesFragment in content_frame, added under its class-string tag with a
 * topMenuType argument of "activity". After recreation the fragment manager has already restored
 * it, so it is found by that tag and not added a second time.
 */
package com.velmelix.aeva;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

public class MergeDuplicatesActivity extends BaseActivity {
	
	MergeDuplicatesFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_duplicates);
		if (savedInstanceState != null)
		{
			fragment = (MergeDuplicatesFragment) getSupportFragmentManager().findFragmentByTag(MergeDuplicatesFragment.class.toString());
			if (fragment != null)
			{
				return;
			}
		}
		
		fragment = new MergeDuplicatesFragment();
		Bundle args = new Bundle();
		args.putString("topMenuType", "activity");
		fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, fragment,	fragment.getClass().toString());
		ft.commitAllowingStateLoss();
	}
	
}

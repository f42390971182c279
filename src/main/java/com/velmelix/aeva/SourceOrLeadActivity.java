/*
 * Shows a SourceOrLeadFragment with topMenuType "activity" in the content frame, tagged with its
 * class name.
 */
package com.velmelix.aeva;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

public class SourceOrLeadActivity extends BaseActivity
{
	SourceOrLeadFragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_source_or_lead);
		
		// On recreation the fragment manager restores the tagged fragment, and reusing it avoids
		// adding a second copy.
		if (savedInstanceState != null)
		{
			fragment = (SourceOrLeadFragment) getSupportFragmentManager().findFragmentByTag(SourceOrLeadFragment.class.toString());
			if (fragment != null)
			{
				return;
			}
		}
		
		fragment = new SourceOrLeadFragment();
		Bundle arguments = new Bundle();
		arguments.putString("topMenuType", "activity");
		
		fragment.setArguments(arguments);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, fragment, fragment.getClass().toString());
		ft.commitAllowingStateLoss();
	}
}

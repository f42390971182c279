/*
 * Hosts a SourceToLeadFragment inside its content area and adds a title bar with a sliding-menu
 * button and an add button. Hidden-state changes, activity results and destroy are passed on to
 * the child, which uses them to manage its broadcast receiver and to refresh. The add button opens
 * the record screen for a new non-lead entry that closes after saving.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SourceListFragment extends Fragment implements View.OnClickListener, OnMainActivityResultReceivable
{
	private ViewGroup view;
	private SourceToLeadFragment fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		view = (ViewGroup) inflater.inflate(R.layout.fragment_source_list, null);
		
		((TextView)view.findViewById(R.id.actionBarTitle)).setText(R.string.source_list);
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
		view.findViewById(R.id.btnAdd).setOnClickListener(this);
		
		fragment = new SourceToLeadFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Uses the activity's fragment manager; commitAllowingStateLoss commits even after state
		// has been saved, and the change may be lost on restore.
		ft.replace(R.id.sourceListContentLayout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
		
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// The child registers or unregisters its receiver and reloads its data based on this flag.
		fragment.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v)
	{
		Intent i;
		
		switch(v.getId())
		{
			case R.id.btnSlidingMenu:
			
				((MainActivity) getActivity()).initSlidingMenu(true);
				((BaseActivity) getActivity()).toggle();
			
				break;
			case R.id.btnAdd:
			
				i = new Intent(getActivity(), SourceOrLeadRecordsActivity.class);
				// An empty user id with lead set to false asks for a new source record.
				i.putExtra("user_id", "");
				i.putExtra("user_is_lead", false);
				i.putExtra("close_after_save", true);
				
				startActivity(i);
				
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Calling the child's onDestroy lets it unregister its receiver along with this fragment.
		fragment.onDestroy();
	}
}

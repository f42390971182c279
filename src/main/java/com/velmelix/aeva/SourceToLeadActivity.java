/*
 * Hosts a SourceToLeadFragment marked as opened from an activity, together with a navigation
 * button that starts disabled. The fragment finds this button by id and enables it once a
 * contacted source exists or no sources are loaded. Pressing the button builds a confirmation
 * dialog, and confirming it closes this screen and opens manual lead entry.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velmelix.dialog.ConfirmationDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;

public class SourceToLeadActivity extends BaseActivity implements View.OnClickListener
{
	private SourceToLeadFragment fragment;
	private NavigationButton navBarButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_source_to_lead);
		
		((TextView)findViewById(R.id.actionBarTitle)).setText(R.string.source_to_leads_title);
		
		fragment = new SourceToLeadFragment();
		Bundle fargmentBundle = new Bundle();
		// The fragment passes this flag on to the process activity it starts.
		fargmentBundle.putBoolean(SourceToLeadFragment.KEY_FROM_ACTIVITY, true);
		fragment.setArguments(fargmentBundle);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_layout, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        
        navBarButton = (NavigationButton)findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        // Stays disabled until the fragment's queries enable it.
        navBarButton.setEnabled(false);
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the fragment can handle results from the source-to-lead process activity.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.navBarButton:
				
				
				ArrayList<InfoDialogItem> messageConfirmationText = new ArrayList<InfoDialogItem>();
				messageConfirmationText.add(new InfoDialogItem(R.string.confirm_dialog2_text));
				messageConfirmationText.add(new InfoDialogItem(R.string.confirm_dialog2_desc));
				ConfirmationDialog dialog = new ConfirmationDialog(this, getString(R.string.title_confirm), messageConfirmationText);
				
				dialog.setOnButtonPressedlistener(new DialogButtonPressedListener()
				{	
					@Override
					public void onButtonPressed()
					{
						// finish only schedules this activity's close, so the following
						// startActivity still runs.
						finish();
						startActivity(new Intent(SourceToLeadActivity.this, ManualAddLeadActivity.class));
					}
				});
				
				break;
		}
	}
	
}

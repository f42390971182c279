/*
 * Hosts ConfirmationFragment after recruits have been submitted, and adds a toolbar button that
 * emails every recruit with an address. onCreate hands the intent's extras to the fragment as
 * arguments, with flags added, and reads the same contact lists and recruit data for its own use.
 * The button opens an instructions dialog, and its button press builds a BCC email through an
 * ACTION_SEND chooser. Returning from the mail app, like pressing back, goes back to MainActivity
 * with CLEAR_TOP, each with a different menu id.
 */
package com.velmelix.aeva.recruiting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.R;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.db.entity.Recruit;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;

public class ConfirmationActivity extends BaseActivity {

	
	/**
	 * Both lists start empty, so sendEmail can loop over them even when the intent has no such
	 * extra.
	 */
	private ArrayList<Recruit> failedContactsList = new ArrayList<Recruit>();
	private ArrayList<Recruit> successfullContactsList = new ArrayList<Recruit>();
	private RecruitGetDataResponse recruitData;
	public static final String KEY_RECRUIT_DATA = "key_recruit_data";
	
	/**
	 * Request code for the email intent, matched in onActivityResult.
	 */
	private static final int SEND_EMAIL = 3034;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		
		Fragment fragment = new ConfirmationFragment();
		if (fragment != null) {
			// The intent's own extras become the fragment's arguments, so the fragment reads the
			// same list keys. A new Bundle is used when there are no extras.
			Bundle bunle = getIntent().getExtras();
			
			if(bunle == null) {
				bunle = new Bundle();
			}
			
			bunle.putBoolean(ConfirmationFragment.KEY_STARTED_FROM_ACTIVITY, true);
			// KEY_REFRESH makes the fragment load its data on its next onResume.
			bunle.putBoolean(ConfirmationFragment.KEY_REFRESH, true);
			
			fragment.setArguments(bunle);
			
			FragmentManager fm = getSupportFragmentManager();
			// Added only on a fresh start; after recreation the fragment manager restores the
			// fragment itself.
			if (savedInstanceState == null)
				fm.beginTransaction().add(R.id.confirmationFragment, fragment).commit();
		}
		
		ArrayList<Recruit> failedList = (ArrayList<Recruit>)getIntent().getSerializableExtra(ConfirmationFragment.KEY_FAILED_CONTACTS_LIST);
		if (failedList != null) {
			this.failedContactsList = failedList;
		}
		ArrayList<Recruit> successfullList = (ArrayList<Recruit>)getIntent().getSerializableExtra(ConfirmationFragment.KEY_SUCCESSFUL_CONTACTS_LIST);
		if (successfullList != null) {
			this.successfullContactsList = successfullList;
		} 
		
		recruitData = (RecruitGetDataResponse)getIntent().getSerializableExtra(KEY_RECRUIT_DATA);
		
		
		TextView title = (TextView)findViewById(R.id.actionBarTitle);
		title.setText(R.string.title_activity_confirmation);
		NavigationButton rightBtn = (NavigationButton)findViewById(R.id.navBarButton);
		rightBtn.setEnabled(true);
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ArrayList<InfoDialogItem> itemsList = new ArrayList<InfoDialogItem>();
				InfoDialogItem item1 = new InfoDialogItem(R.string.recruit_email_instructions_1);
				InfoDialogItem item2 = new InfoDialogItem(R.string.recruit_email_instructions_2);
				InfoDialogItem item3 = new InfoDialogItem(R.string.recruit_email_instructions_3);
				InfoDialogItem item4= new InfoDialogItem(R.string.recruit_email_instructions_4);
				itemsList.add(item1);
				itemsList.add(item2);
				itemsList.add(item3);
				itemsList.add(item4);
				// Four instruction lines are listed, and pressing the dialog's button starts
				// sendEmail.
				DefaultInfoDialog dialog = new DefaultInfoDialog(ConfirmationActivity.this, 0,
						getString(R.string.recruit_email_instructions), itemsList);
				dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {
					
					@Override
					public void onButtonPressed() {
						sendEmail();
						
					}
				});
				
			}
		});
	}
	
	private void sendEmail () {
		// When offline, only a toast is shown and no email is built.
		if (UIUtils.isOnline(this)) {
			StringBuffer buf = new StringBuffer();
			for (Recruit recruit : successfullContactsList) {
				// Recruits with a null or empty email are skipped, both successful and failed.
				if (null != recruit.getEmail() && !recruit.getEmail().equalsIgnoreCase("")) {
					buf.append(recruit.getEmail() + ",");
				}
			}
			
			for (Recruit recruit : failedContactsList) {
				if (null != recruit.getEmail() && !recruit.getEmail().equalsIgnoreCase("")) {
					buf.append(recruit.getEmail() + ",");
				}
			}
			
			// Each address is appended with a trailing comma and then split. For example
			// "a@x,b@y," becomes ["a@x", "b@y"], because String.split drops trailing empty
			// strings.
			String[] aEmailBCCList = buf.toString().split(",");
			// Without recruit data nothing is sent, since the subject and body come from it.
			if (recruitData != null) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_BCC, aEmailBCCList);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, recruitData.getEmailSubject());
				// The message/rfc822 type limits the chooser to email apps.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_TEXT, recruitData.getEmailText());
				startActivityForResult(emailIntent, SEND_EMAIL);
			}
		} else {
			UIUtils.showSimpleToast(getApplicationContext(), R.string.no_internet);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including cancel, leads back to MainActivity.
		if (requestCode == SEND_EMAIL) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("finish", true);
			// CLEAR_TOP removes the activities above an existing MainActivity. The "finish" extra
			// and the confirmation menu id go with it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
			intent.putExtra("key_menu_id", R.id.menu_item_recruit_confirmation);
			startActivity(intent);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void saveActivityIntent() {
		
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		intent.putExtra("key_menu_id", R.id.menu_item_dashboard);
		startActivity(intent);
	}

}

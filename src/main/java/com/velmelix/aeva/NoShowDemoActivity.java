/*
 * Shows a screen for a lead who missed a demo. It loads the lead's phone numbers into a contact
 * view, offers reschedule, callback and cancel actions through a dialog, and lets the user ask the
 * manager to call. The lead and demo ids are read from the launching intent in onCreate, before
 * the phone query, the contact view and the dialog intents use them. Phone numbers arrive
 * asynchronously through NoShowDemoHandler, which fills the contact view. A help request builds a
 * message, gives it to the sync helper, posts it to the server and inserts it locally, and the
 * insert callback shows the confirmation panel.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.utils.L;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.DemoActionDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.ContactInfoView;

import java.util.ArrayList;
import java.util.Calendar;

public class NoShowDemoActivity extends BaseActivity implements View.OnClickListener, NetworkOperationListenerInterface {
	
	/**
	 * Intent extra naming the lead whose phones are loaded and whose id is forwarded to the
	 * callback screen; leadId stays null when the intent lacks it.
	 */
	public static final String KEY_LEAD_ID = "lead_id";
	
	private static final String TAG = "NoShowDemoActivity";
	
	public static final String KEY_DEMO_ID = "demo_id";
	
	/**
	 * Set on the create-message operation so onNetworkOperation can tell its response apart from
	 * other operations reaching this listener.
	 */
	private static final String CREATE_MESSAGE_OPERATION_TAG = "create_message_operation_tag";

	private String leadId, demoId;
	private DemoActionDialog actionsDialog;
	private LinearLayout helpMessageLayout;
	private ContactInfoView contactInfoView;
	private TextView wantHelpButton;
	private AsyncQueryHandler handler;
	/**
	 * Taken once when the activity object is built; its id becomes both the sender and the
	 * recipient of the help message.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_show_demo);
		
		
		if(getIntent() != null){
			leadId = getIntent().getStringExtra(KEY_LEAD_ID);
			demoId = getIntent().getStringExtra(KEY_DEMO_ID);
		}
		
		// The handler must exist before getPhone starts its query, and initViews must run before
		// the query result arrives, because the callback writes into contactInfoView.
		handler = new NoShowDemoHandler(getContentResolver());
		
		initViews();
		
		getPhone();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is registered only between onStart and onStop, so results that finish while
		// the screen is stopped are not delivered here.
		addNetworkOperationListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeNetworkOperationListener(this);
	}
	
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.actionBarTitle);
		title.setText(R.string.no_show_demo_title);

		findViewById(R.id.demoActionButton).setOnClickListener(this);
		
		helpMessageLayout = (LinearLayout) findViewById(R.id.helpMessageLayout);
		helpMessageLayout.setOnClickListener(this);

		contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
		contactInfoView.setOnClickListener(this);
		contactInfoView.setOwnerInfo(leadId, Lead.class.getSimpleName());
		wantHelpButton = (TextView) findViewById(R.id.wantHelpButton);
		wantHelpButton.setOnClickListener(this);
	}
	
	private void getPhone() {
		// Token 30 sends the result to the phone branch of NoShowDemoHandler.onQueryComplete; rows
		// match when their owner id equals leadId.
		handler.startQuery(30,null, PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION,
				PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[] { leadId }, null);
	}
	
	/**creates message for manager to call to an user**/
	private void createMessage(){
		Message messageEntity = new Message();
		String message = getString(R.string.call_me_message_text);
		// The offline check only shows a toast: the message is still given to the sync helper,
		// posted and stored locally.
		if (!UIUtils.isOnline(this)) {
			UIUtils.showSimpleToast(this, R.string.error_create_message_offline);
		}
		if (!TextUtils.isEmpty(message)) {
			messageEntity.setRandomUuid();
			messageEntity.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
			messageEntity.setMessage(message);
			// Recipient and sender are both the current profile's id, and the sender role comes
			// from the same profile.
			messageEntity.setToProfileId(profile.getId());
			messageEntity.setProfileId(profile.getId());
			messageEntity.setSenderRole(profile.getRole());
			
			// The entity is handed to the sync helper and also posted directly under the
			// create-message tag.
			getSyncHelper().newCreate(messageEntity);

			BaseOperation operation = new BaseOperation();
			operation.setUrl(WSUrl.CREATE_MESSAGE);
			operation.setTag(CREATE_MESSAGE_OPERATION_TAG);
			operation.setMethod(BaseOperation.Method.POST);
			operation.getEntities().add(messageEntity);
			sendNetworkOperation(operation);
			
			// The read flag is set before toContentValues, so the local row is stored as read;
			// token 291 makes its completion show the help panel.
			messageEntity.setMessageRead(true);
			handler.startInsert(291, null, MessageDbSchema.CONTENT_URI, messageEntity.toContentValues());
		}	
	}
	
	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Only a 200 response carrying this activity's tag is logged; other statuses and tags are
		// ignored.
		if (operation.getResponseStatusCode() == 200) {
			if (CREATE_MESSAGE_OPERATION_TAG.equals(operation.getTag())) {
				L.i(TAG, "Message created");
			}
		}
	}
	
	private void showDialogActions(){
		// The order of these options fixes the positions in onItemClick: 0 reschedules, 1 sets a
		// callback, 2 cancels the demo.
		final ArrayList<String> options = new ArrayList<String>(5);
		options.add(getString(R.string.dialog_demo_actions_re_schedule));
		options.add(getString(R.string.dialog_demo_actions_set_callback));
		options.add(getString(R.string.dialog_demo_actions_cancel_demo));
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent rescheduleDemoIntent = new Intent(NoShowDemoActivity.this, RescheduleDemoActivity.class);
					rescheduleDemoIntent.putExtra("demo_id", demoId);
					startActivity(rescheduleDemoIntent);
					break;
				case 1:
					Intent intent = new Intent(NoShowDemoActivity.this, SetCallBackActivity.class);
					intent.putExtra("lead_id", leadId);
					intent.putExtra("demo_id", demoId);
					startActivity(intent);
					break;
				case 2:
					Intent cancelDemoIntent = new Intent(NoShowDemoActivity.this, CancelDemoActivity.class);
					// Each target screen gets the ids under its own key: this one reads
					// "key_demo_id", while the other two use "demo_id" and "lead_id".
					cancelDemoIntent.putExtra("key_demo_id", demoId);
					startActivity(cancelDemoIntent);
					break;
				}
				// The dialog is closed after any position, including ones outside 0 to 2 that
				// start nothing.
				if (actionsDialog != null) {
					actionsDialog.dismiss();
				}
			}
		};
		// The listener reads actionsDialog only when an item is clicked, which happens after this
		// assignment, so it can dismiss its own dialog.
		actionsDialog = new DemoActionDialog(this, options, itemClickListener);
	}
	
	@Override
	protected void saveActivityIntent() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.helpMessageLayout:
			// Tapping the panel hides it. wantHelpButton shows it with the sent texts and disables
			// itself before sending, so one visit sends at most one request from that button.
			helpMessageLayout.setVisibility(View.GONE);
			break;
		case R.id.wantHelpButton:
			helpMessageLayout.setVisibility(View.VISIBLE);
			((TextView)helpMessageLayout.findViewById(R.id.helpTitleText)).setText(R.string.message_was_sent);
			((TextView)helpMessageLayout.findViewById(R.id.helpDescrText)).setText(R.string.manager_will_call_you);
			wantHelpButton.setEnabled(false);
			createMessage();
			break;
		case R.id.btnCall:
			// The number is read from the clicked view's tag and trimmed before it forms the tel:
			// URI for a direct ACTION_CALL.
			String number = (String) v.getTag();
			String uri = "tel:" + number.trim() ;
	        Intent intent = new Intent(Intent.ACTION_CALL);
	        intent.setData(Uri.parse(uri));
	        startActivity(intent);
			break;
		case R.id.demoActionButton:
			showDialogActions();
			break;
		}
	}

	/**
	 * Built in onCreate on the main thread, so its callbacks run there and may change views.
	 */
	class NoShowDemoHandler extends AsyncQueryHandler {
		
		public NoShowDemoHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 30:
				// The cursor is closed only after PhoneNumber has read the phones from it; a null
				// cursor skips the close.
				contactInfoView.setPhonesArray(PhoneNumber.getPhonesFromCursor(cursor));
				contactInfoView.setUserType(1);
				contactInfoView.setUpPhoneLayout();
				if (cursor != null) cursor.close();
				break;
			}
			super.onQueryComplete(token, cookie, cursor);
		}
		
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			switch (token) {
			case 291:
				// Token 291 comes from createMessage; showing the panel again covers the user
				// having hidden it before the insert finished.
				helpMessageLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
}

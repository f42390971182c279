/*
 * Handles a declined call. The user can send a call-me message to the manager or leave with a
 * result that tells CallProspectActivity what to do next. Back navigation, by button or system
 * key, returns REMOVE_CALL, and the next-call link returns FINISH_ACTIVITY, both under
 * CallProspectActivity.ACTION. The help request takes the same path as in NoShowDemoActivity: the
 * sync helper, a tagged server POST, then a local insert whose completion in MessageHandler shows
 * the help panel.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.utils.L;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;

import java.util.Calendar;

public class NoThanksActivity extends BaseActivity implements View.OnClickListener, NetworkOperationListenerInterface {

	private static final String TAG = "NoThanksActivity";
	
	/**
	 * Lets onNetworkOperation pick out the response to this screen's message post.
	 */
	private static final String CREATE_MESSAGE_OPERATION_TAG = "create_message_operation_tag";

	private AsyncQueryHandler handler;
	/**
	 * Read once at construction; its id is used as both sender and recipient of the message.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	/**
	 * Made visible only when the local message insert completes.
	 */
	private LinearLayout helpMessageTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_thanks);
		
		handler = new MessageHandler(getContentResolver());
		
		TextView title = (TextView) findViewById(R.id.actionBarTitle);
		title.setText(R.string.no_thanks_title);
		
		findViewById(R.id.wantHelpTextView).setOnClickListener(this);
		findViewById(R.id.nextCallTextView).setOnClickListener(this);

		helpMessageTextView = (LinearLayout) findViewById(R.id.helpMessageTextView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		addNetworkOperationListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeNetworkOperationListener(this);
	}
	
	/**creates message for manager to call to an user**/
	private void createMessage(){
		Message messageEntity = new Message();
		String message = getString(R.string.call_me_message_text);
		// A toast is shown when offline, but the message is still queued, posted and inserted.
		if (!UIUtils.isOnline(this)) {
			UIUtils.showSimpleToast(this, R.string.error_create_message_offline);
		}
		if (!TextUtils.isEmpty(message)) {
			messageEntity.setRandomUuid();
			messageEntity.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
			messageEntity.setMessage(message);
			messageEntity.setToProfileId(profile.getId());
			messageEntity.setProfileId(profile.getId());
			messageEntity.setSenderRole(profile.getRole());
			
			// The sync helper and the direct POST both receive the same entity.
			getSyncHelper().newCreate(messageEntity);

			BaseOperation operation = new BaseOperation();
			operation.setUrl(WSUrl.CREATE_MESSAGE);
			operation.setTag(CREATE_MESSAGE_OPERATION_TAG);
			operation.setMethod(BaseOperation.Method.POST);
			operation.getEntities().add(messageEntity);
			sendNetworkOperation(operation);
			
			// Set before toContentValues so the local row is stored as read.
			messageEntity.setMessageRead(true);
			handler.startInsert(291, null, MessageDbSchema.CONTENT_URI, messageEntity.toContentValues());
		}	
	}
	
	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Logs only a 200 response that carries this activity's tag.
		if (operation.getResponseStatusCode() == 200) {
			if (CREATE_MESSAGE_OPERATION_TAG.equals(operation.getTag())) {
				L.i(TAG, "Message created");
			}
		}
	}
	
	@Override
	protected void saveActivityIntent() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The back button and the system back key both report REMOVE_CALL, so the caller gets
			// the same result either way.
			setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
			finish();
			break;
		case R.id.wantHelpTextView:
			// Only starts the message; the panel appears later from MessageHandler, and this view
			// stays clickable, so each tap sends another message.
			createMessage();
			break;
		case R.id.nextCallTextView:
			// The next-call link reports FINISH_ACTIVITY instead, then closes this screen.
			setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.FINISH_ACTIVITY));
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra(CallProspectActivity.ACTION, CallProspectActivity.REMOVE_CALL));
		super.onBackPressed();
	}
	
	/**
	 * Created in onCreate on the main thread, so onInsertComplete may change views; only token 291
	 * has an effect.
	 */
	class MessageHandler extends AsyncQueryHandler {
		
		public MessageHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			switch (token) {
			case 291:
				helpMessageTextView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}

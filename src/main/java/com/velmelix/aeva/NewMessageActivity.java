/*
 * Composes one text message and sends it to every recipient picked into the tag bar. Recipients
 * come back from LiveSearchRecordActivity as id and name pairs. On send, tags whose text starts
 * with "." are resolved to rep profile ids through an async query on the tag table, while other
 * tags use their own id. Each message is registered with the sync helper, posted to the server and
 * inserted locally through MessageHandler, and the insert callback sets RESULT_OK and finishes the
 * activity. afterTextChanged enables the send button only while the field has text.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelix.utils.L;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Profile;
import com.velmelix.model.TagBarItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.MultiLineTagBarView;

import java.util.ArrayList;
import java.util.Calendar;

public class NewMessageActivity extends BaseActivity implements View.OnClickListener, TextWatcher, NetworkOperationListenerInterface, MultiLineTagBarView.OnTagActionListener {
	private static final String TAG = "NewMessageActivity";
	private static final String CREATE_MESSAGE_OPERATION_TAG = "create_message_operation_tag";
	private static final int GET_SEARCHED_MESSAGE_TEXT = 1;
	private MultiLineTagBarView tagBar;
	private EditText messageEdit;
	/**
	 * Read once from the application singleton when the activity is constructed; its id becomes
	 * the sender of every message.
	 */
	private Profile profile = VectorApplication.getInstance().getProfile();
	private AsyncQueryHandler handler;
	private View addMessageBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		final TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		titleTextView.setText(getString(R.string.new_message_title));
		addNetworkOperationListener(this);
		handler = new MessageHandler(getContentResolver());
		findViewById(R.id.addTagButton).setOnClickListener(this);
		tagBar = (MultiLineTagBarView) findViewById(R.id.tagBar);
		tagBar.setTitleText(getString(R.string.to));
		tagBar.setTitleColor(getResources().getColor(R.color.black));
		tagBar.setTagActionListener(this);
		messageEdit = (EditText) findViewById(R.id.messageEdit);
		messageEdit.clearFocus();
		messageEdit.addTextChangedListener(this);
		addMessageBtn = findViewById(R.id.addMessageButton);
		addMessageBtn.setOnClickListener(this);
	}

	/** Looks up rep profile ids for the selected tags, or creates messages for the selected reps directly */
	private void getRepProfileId() {
		// Example: tags ".team" and a plain tag with id "p7" build the selection "<tag table>.<tag
		// column> = ?" with argument ".team", and more dot tags append " or ..." clauses. "p7" is
		// then left for onQueryComplete, which messages plain tags after the query rows, so plain
		// tags are sent directly here only when no dot tag exists.
		final ArrayList<TagBarItem> tagsList = tagBar.getTagList();
		String whereTagId = "";
		final ArrayList<String> tagArgs = new ArrayList<String>();
		for(TagBarItem tag : tagsList) {
			if(tag.getText().startsWith(".")) {
				if(TextUtils.isEmpty(whereTagId)) {
					whereTagId = Table.TAG.getName() + "." + TagDbSchema.Columns.TAG.getName() + " = ?";
				} else {
					whereTagId += " or " + Table.TAG.getName() + "." + TagDbSchema.Columns.TAG.getName() + " = ?";
				}
				tagArgs.add(tag.getText());
			}
		}
		if(!TextUtils.isEmpty(whereTagId)) {
			// GROUP BY on the profile id gives one row per rep even when several dot tags match
			// the same rep, so that rep gets one message; token 210 routes the result to
			// onQueryComplete.
			handler.startQuery(210, null, TagDbSchema.CONTENT_URI, TagDbSchema.Query.PROJECTION, whereTagId + " GROUP BY " + Table.TAG.getName() + "."  + TagDbSchema.Columns.PROFILE_ID, tagArgs.toArray(new String[tagArgs.size()]), null);
		} else {
			for(TagBarItem tag : tagsList) {
				if(!tag.getText().startsWith(".")) {
					createMessage(tag.getId());
				}
			}
		}
	}
	
	/** Create message to a rep, send it to the server and store it locally */
	private void createMessage(String repProfileId) {
		final Message messageEntity = new Message();
		final String message = messageEdit.getText().toString();
		// The offline toast does not stop the send; the message is still built, posted and stored
		// below.
		if(!UIUtils.isOnline(this)) { 
			UIUtils.showSimpleToast(this, R.string.error_create_message_offline); 
		}
		// Empty text creates nothing for this recipient, so no insert runs and the activity stays
		// open.
		if(!TextUtils.isEmpty(message)) {
			messageEntity.setRandomUuid();
			messageEntity.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
			messageEntity.setMessage(message);
			messageEntity.setToProfileId(repProfileId);
			messageEntity.setProfileId(profile.getId());
			messageEntity.setSenderRole(Profile.Role.ROLE_MANAGER.toString());
			messageEntity.setReceiverRole(Profile.Role.ROLE_REP.toString());
			getSyncHelper().newCreate(messageEntity);
			BaseOperation operation = new BaseOperation();
			operation.setUrl(WSUrl.CREATE_MESSAGE);
			operation.setTag(CREATE_MESSAGE_OPERATION_TAG);
			operation.setMethod(BaseOperation.Method.POST);
			operation.getEntities().add(messageEntity);
			sendNetworkOperation(operation);
			// The locally inserted copy is stored as read; token 291 completes in
			// onInsertComplete.
			messageEntity.setMessageRead(true);
			handler.startInsert(291, null, MessageDbSchema.CONTENT_URI, messageEntity.toContentValues());
		}
	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Only a 200 response with at least one returned entity for the create tag is logged;
		// other results are ignored here.
		if(operation.getResponseStatusCode() == 200 && operation.getResponseEntities().size() > 0) {
			if(CREATE_MESSAGE_OPERATION_TAG.equals(operation.getTag())) {
				L.i(TAG, "Message created");
			}
		}
	}

	@Override
	public void onTagAdded(TagBarItem tag) {}

	@Override
	public void onTagDeleted(TagBarItem tag) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() >= 1) {
			addMessageBtn.setEnabled(true);
		} else {
			addMessageBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
			break;
			case R.id.addTagButton:
				Intent intent = new Intent(NewMessageActivity.this, LiveSearchRecordActivity.class);
				intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_PROFILE_AND_TAG);
				startActivityForResult(intent, GET_SEARCHED_MESSAGE_TEXT);
			break;
			case R.id.addMessageButton:
				getRepProfileId();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case GET_SEARCHED_MESSAGE_TEXT:
				if (resultCode == RESULT_OK && data != null) {
					final String searchId = data.getStringExtra("search_id");
					final String searchText = data.getStringExtra("search_name");
					// containTag keeps the same id and name from being added twice.
					if(!tagBar.containTag(searchId, searchText)) {
						tagBar.addTag(new TagBarItem(searchId, searchText));
					}
				}
			break;
		}
	}
	

	class MessageHandler extends AsyncQueryHandler {

		public MessageHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
				case 210:
					if(cursor != null) {
						// Column 3 of the tag projection is taken as the rep profile id, giving
						// one message per grouped row.
						cursor.moveToFirst();
						for(int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							createMessage(cursor.getString(3));
						}
						cursor.close();
					}
					final ArrayList<TagBarItem> tagsList = tagBar.getTagList();
					for(TagBarItem tag : tagsList) {
						if(!tag.getText().startsWith(".")) { createMessage(tag.getId()); }
					}
				break;
			}
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			// Runs for each completed insert; the first one to finish clears the text and ends the
			// activity.
			setResult(RESULT_OK);
			messageEdit.setText("");
			finish();
		}
		
	}

	@Override
	protected void saveActivityIntent() {}
	
}

/*
 * Lists grouped messages, filtered by the tags in a tag bar, loaded asynchronously through
 * MessageHandler, with the unread count in the title. Tags come from the search activity's result:
 * text starting with "." is first looked up in the tag table and added from the found row, and
 * other text is added directly. The list reloads when the fragment is unhidden, when a tag is
 * added or removed, after a successful sync, and when a child activity returns RESULT_OK. The sync
 * listener is registered only between onResume and onPause.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.GroupedMessageAdapter;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Tag;
import com.velmelix.helpers.TagsHelper;
import com.velmelix.model.TagBarItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.view.TagBarView;

import java.util.ArrayList;

public class GroupedMessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TagBarView.OnTagActionListener, OnMainActivityResultReceivable, SyncOperationListenerInterface {
	// //////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	public static final String KEY_USER_ROLE = "user_role";

	/**
	 * Request codes used to tell a search result apart from a request to refresh the list.
	 */
	private static final int GET_SEARCHED_MESSAGE_TEXT = 0x1;
	private static final int REFRESH_MESSAGE = 0x2;
	private ViewGroup view;

	private MessageHandler handler;
	private GroupedMessageAdapter adapter;

	private TextView actionBarTitle;
	private TagBarView tagBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_manager_message_list, null);
		handler = new MessageHandler(getActivity().getContentResolver());
		actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(getString(R.string.messages_title, 0));
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);

		tagBar = (TagBarView) view.findViewById(R.id.tagBar);
		tagBar.setTagActionListener(this);
		// The bar stays hidden until the first tag is added and hides again when the last tag is
		// removed.
		tagBar.hide();
		view.findViewById(R.id.newMessageBtn).setOnClickListener(this);
		view.findViewById(R.id.searchBtn).setOnClickListener(this);
		adapter = new GroupedMessageAdapter(getActivity());
		ListView messageList = (ListView) view.findViewById(R.id.messageList);
		messageList.setOnItemClickListener(this);
		messageList.setAdapter(adapter);
		getMessages();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).addNetworkOperationListener(this);
	}

	@Override
	public void onPause() {
		((BaseActivity) getActivity()).removeNetworkOperationListener(this);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getMessages();
		}
	}

	private void getMessages() {
		// The where clause is built from the tags currently in the bar. Token 290 routes the
		// result to the list-building branch of the handler.
		String where = TagsHelper.getWhereForTableProfileAndTag(tagBar);
		handler.startQuery(290, null, MessageDbSchema.CONTENT_URI_MESSAGE_WITH_TAG, null, where, null, null);
	}

	/**
	 * The list reloads only for a sync operation tagged "get_sync_operation" that returned HTTP
	 * 200.
	 */
	@Override
	public void onSyncOperation(BaseOperation operation) {
		// update view if operation success
		if (operation.getResponseStatusCode() == 200 && "get_sync_operation".equals(operation.getTag())) {
			getMessages();
		}
	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {

	}

	@Override
	public void onTagAdded(TagBarItem tag) {
		if (tagBar.getTagCount() == 1) {
			tagBar.show();
		}
		getMessages();
	}

	@Override
	public void onTagDeleted(TagBarItem tag) {
		if (tagBar.getTagCount() == 0) {
			tagBar.hide();
		}
		getMessages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Like the other lists here, the row id, not the position, selects the message.
		Message message = adapter.getItem((int) id);
		if (message != null) {
			Intent intent = new Intent(getActivity(), ManagerMessagesActivity.class);
			intent.putExtra("rep_profile_id", message.getToProfileId());
			getActivity().startActivityForResult(intent, REFRESH_MESSAGE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSlidingMenu:
			((BaseActivity) getActivity()).toggle();
			break;
		case R.id.searchBtn: {
			Intent intent = new Intent(getActivity(), LiveSearchRecordActivity.class);
			intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_MESSAGE);
			getActivity().startActivityForResult(intent, GET_SEARCHED_MESSAGE_TEXT);
			break;
		}
		case R.id.newMessageBtn: {
			Intent intent = new Intent(getActivity(), NewMessageActivity.class);
			getActivity().startActivityForResult(intent, REFRESH_MESSAGE);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_SEARCHED_MESSAGE_TEXT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String searchId = data.getStringExtra("search_id");
				String searchName = data.getStringExtra("search_name");
				getTags(searchName, searchId);
			}
			break;
		case REFRESH_MESSAGE:
			if (resultCode == Activity.RESULT_OK) {
				getMessages();
			}
			break;
		default:
			break;
		}
	}

	private void getTags(String textTag, String idTag) {
		// A "." prefix triggers a token-210 lookup for an undeleted tag row matching the text. The
		// handler then adds the first match with its own id and automatic flag. Other text is
		// added at once with the search id and isAutomatic false.
		if (textTag.startsWith(".")) {
			handler.startQuery(210, null, TagDbSchema.CONTENT_URI, TagDbSchema.Query.PROJECTION, Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName() + "=0 and " + Table.TAG.getName() + "=?",
					new String[] { textTag }, null);
		} else {
			addTag(idTag, textTag, false);
		}
	}

	public void addTag(String id, String tag, boolean isAutomatic) {
		// The same id and text are never added twice.
		if (!tagBar.containTag(id, tag)) {
			tagBar.addTag(new TagBarItem(id, tag, isAutomatic));
		}
	}

	class MessageHandler extends AsyncQueryHandler {
		public MessageHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Results can arrive after the fragment is detached. In that case the views are not
			// touched, but the cursor is still closed.
			if (isAdded()) {
				switch (token) {
				case 210:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						Tag tag = Tag.fromCursor(cursor);
						addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
					}
					if (cursor != null) {
						cursor.close();
					}
					break;
				case 290:
					// A null cursor yields an empty list, which clears the adapter.
					ArrayList<Message> messageList = new ArrayList<Message>();
					if (cursor != null) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							messageList.add(Message.groupedMessagefromCursor(cursor));
						}
						cursor.close();
					}
					adapter.setData(messageList);
					// The title's format argument is the unread count computed by the adapter from
					// the new data.
					actionBarTitle.setText(getString(R.string.messages_title, adapter.getUnreadMessageCount()));
					break;
				default:
					break;
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
}

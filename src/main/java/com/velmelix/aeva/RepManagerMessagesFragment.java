/*
 * Shows the messages addressed to one rep profile, loading them from the content provider through
 * an AsyncQueryHandler in pages of twenty, and lets the user post a new one. Every query uses
 * token 290 and is told apart by its cookie. A count query first sets the unread total in the
 * title, then either reloads the visible window or fetches the next older page. Unread rows that
 * arrive while the fragment is on screen are marked read locally and handed to the sync helper. A
 * new message is sent as a POST operation and inserted locally at once, and a finished sync or a
 * return to the screen restarts the count-then-load chain.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmelix.adapter.MessageAdapter;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.SyncOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own Add and Back buttons, to the message edit text, and to network and sync
 * results from the host while resumed; the host must be a BaseActivity, since getActivity() is
 * cast to it throughout.
 */
public class RepManagerMessagesFragment extends Fragment implements View.OnClickListener, TextWatcher, SyncOperationListenerInterface {

    /**
     * Argument keys read in onCreateView; a key absent from a non-null arguments bundle leaves the
     * field null instead of its default.
     */
    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";

    private static final String TAG = RepManagerMessagesFragment.class.getSimpleName();
    /**
     * Cookies passed with each async call; onQueryComplete, onInsertComplete and onUpdateComplete
     * pick their branch by comparing the cookie to these strings.
     */
    private static final String COOKIE_LOADING = "loading";
    private static final String COOKIE_REFRESH = "refresh";
    private static final String COOKIE_INSERT_NEW_MESSAGE = "insert_new_message";
    private static final String COOKIE_LAST_INSERT_MESSAGE = "last_insert_message";
    private static final String COOKIE_LAST_UPDATE_MESSAGE = "last_update_message";
    private static final String COOKIE_COUNT_AND_LOADING = "count_and_loading";
    private static final String COOKIE_COUNT_AND_REFRESH = "count_and_refresh";
    private static final String GET_MESSAGE_OPERATION_TAG = "get_message_operation_tag";
    /**
     * Tag set on the POST operation built in createMessage.
     */
    private static final String CREATE_MESSAGE_OPERATION_TAG = "create_message_operation_tag";

    /**
     * Page size: older pages are limited to this many rows, refreshes load at least this many, and
     * a result shorter than this ends paging.
     */
    private static final int LOADING_ITEM_IN_STEP = 20;
    private ViewGroup view;
    private AsyncQueryHandler handler;
    /**
     * Read from the application once, when the fragment instance is created; its profile id
     * becomes the sender of new messages and is excluded from the unread count.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();
    private MessageAdapter adapter;
    private EditText messageEdit;
    private TextView actionBarTitle;
    private PullToRefreshListView pullToRefresMessageList;
    /**
     * Formats the pull-to-refresh last-updated label; the US locale keeps the AM/PM marker in
     * English before it is lowercased.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
    /**
     * Defaults, replaced from the arguments bundle in onCreateView.
     */
    private String role = Profile.Role.ROLE_REP.toString();
    private String repProfileId = "";
    private View addMessageBtn;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_rep_manager_messages, null);
        // Every query, insert and update below goes through this handler, and its callbacks run on
        // the thread that created it, here the main thread.
        handler = new MessageHandler(getActivity().getContentResolver());

        if (getArguments() != null) {
            role = getArguments().getString(KEY_USER_ROLE);
            repProfileId = getArguments().getString(KEY_REP_PROFILE_ID);
        }
        actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        // Shows zero unread until the first count query returns.
        actionBarTitle.setText(getString(R.string.messages_title, 0));

        view.findViewById(R.id.back).setOnClickListener(this);
        // ROLE_MANAGER gets the back button, which finishes the activity; any other role gets the
        // sliding-menu button, matching the branch in onClick.
        if (Profile.Role.ROLE_MANAGER.equals(role)) {
            view.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnSlidingMenu).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btnSlidingMenu).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnBack).setVisibility(View.GONE);
        }
        adapter = new MessageAdapter(getActivity(), role);

        pullToRefresMessageList = (PullToRefreshListView) view.findViewById(R.id.messageList);
        pullToRefresMessageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = dateTimeFormat.format(Calendar.getInstance().getTime()).toLowerCase();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Online, a forced sync runs; when it reports back through onSyncOperation,
                // update() restarts the count-and-refresh chain, whose onQueryComplete closes the
                // indicator.
                if (UIUtils.isOnline(getActivity())) {
                    forceSync();
                } else {
                    // Offline, no query or sync is started, so the indicator is closed here after
                    // 500 ms; the close is posted to the UI thread because a TimerTask runs on the
                    // Timer's own thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefresMessageList.onRefreshComplete();
                                }
                            });
                        }
                    }, 500);

                    UIUtils.showSimpleToast(getActivity(), R.string.error_pull_to_refresh_message_offline);
                }
            }
        });
        // Reaching the bottom first refreshes the unread count, and only that query's result calls
        // startLoadingMore, which fetches the next page if paging is still open.
        pullToRefresMessageList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                getNewMessagesCount(COOKIE_COUNT_AND_LOADING);
            }
        });

        ListView messageList = pullToRefresMessageList.getRefreshableView();
        messageList.setAdapter(adapter);
        // The footer is added up front and removed by setLoadingMore once a short page shows there
        // is nothing older.
        pullToRefresMessageList.addFooterView();
        messageEdit = (EditText) view.findViewById(R.id.messageEdit);
        messageEdit.addTextChangedListener(this);
        addMessageBtn = view.findViewById(R.id.addMessageButton);
        // Stays disabled until afterTextChanged sees at least one character.
        addMessageBtn.setEnabled(false);
        addMessageBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addNetworkOperationListener(this);
        update();
    }

    @Override
    public void onPause() {
        ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back from hidden rereads the count and the list, since setMessageAsRead does
        // nothing while hidden.
        if (!hidden) {
            getNewMessagesCount(COOKIE_COUNT_AND_REFRESH);
        }
    }

    private void forceSync() {
        ((BaseActivity) getActivity()).getSyncHelper().startSyncForce(getActivity());
    }

    public void update() {
        getNewMessagesCount(COOKIE_COUNT_AND_REFRESH);
    }

    /**
     * Two modes: a refresh reloads the newest rows, as many as the adapter already holds but at
     * least twenty, e.g. 45 shown gives LIMIT 0, 45 and 5 shown gives LIMIT 0, 20; otherwise it
     * fetches the next twenty rows dated before the adapter's last item. A last date of 0 forces
     * refresh mode, because there is no item to page from.
     */
    private void getMessages(boolean isRefresh) {
        long lastMessageDate = adapter.getLastItemDate();
        if (isRefresh || lastMessageDate == 0) {
            int messageCount = adapter.getCount();
            if (messageCount < LOADING_ITEM_IN_STEP) {
                messageCount = LOADING_ITEM_IN_STEP;
            }
            handler.startQuery(
                    290,
                    COOKIE_REFRESH,
                    MessageDbSchema.CONTENT_URI_MESSAGES,
                    null,
                    " and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.TO_PROFILE_ID + " = ?",
                    new String[] {repProfileId},
                    MessageDbSchema.SORT_ORDER_BY_DATE_DESC_LIMIT + "0, " + messageCount
            );
        } else {
            // Ordering by date descending and keeping only rows strictly older than the last shown
            // one makes each page continue where the previous one ended; rows with exactly that
            // last time are not returned.
            handler.startQuery(
                    290,
                    COOKIE_LOADING,
                    MessageDbSchema.CONTENT_URI_MESSAGES,
                    null,
                    " and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.DATE_TIME + "< ? and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.TO_PROFILE_ID + " = ?",
                    new String[] {String.valueOf(lastMessageDate), repProfileId},
                    MessageDbSchema.SORT_ORDER_BY_DATE_DESC_LIMIT + LOADING_ITEM_IN_STEP
            );
        }
    }

    /**
     * Counts messages sent to repProfileId by anyone other than the current profile that are
     * unread and not deleted; count(*) yields one row, read as column 0 in onQueryComplete. The
     * cookie decides the follow-up: reload the list or load the next page.
     */
    private void getNewMessagesCount(String cookie) {
        handler.startQuery(
                290,
                cookie,
                MessageDbSchema.CONTENT_URI,
                new String[] {"count(*)"},
                MessageDbSchema.Columns.PROFILE_ID + " <> ? and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.TO_PROFILE_ID + " = ? and " + MessageDbSchema.Columns.MESSAGE_READ + "= 0 and " + MessageDbSchema.Columns.DELETED + "<> 1 ",
                new String[] {profile.getProfileId(), repProfileId},
                null
        );
    }

    private void setMessageAsRead(Message message, String cookie) {
        // Marks messages read only while the fragment is on screen and not hidden, so rows fetched
        // in the background stay unread.
        if (!isVisible() || isHidden()) {
            return;
        }

        // The clone is taken before the flag changes so the sync helper receives both the prior
        // and the updated state.
        Message oldMessage = (Message) ((BaseActivity) getActivity()).getSyncHelper().cloneObject(message);
        message.setMessageRead(true);
        // Writes the whole row back by id; a null cookie produces no follow-up in
        // onUpdateComplete, while COOKIE_LAST_UPDATE_MESSAGE sets the result and sends the
        // broadcast.
        handler.startUpdate(
                292,
                cookie,
                MessageDbSchema.CONTENT_URI,
                message.toContentValues(),
                Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.ID.getName() + "=?",
                new String[] {message.getId()}
        );
        ((BaseActivity) getActivity()).getSyncHelper().newUpdate(oldMessage, message);
    }

    private void createMessage() {
        Message messageEntity = new Message();
        String message = messageEdit.getText().toString();

        // The offline toast does not stop the send; with text present the message is still queued,
        // posted and inserted below.
        if (!UIUtils.isOnline(getActivity())) {
            UIUtils.showSimpleToast(getActivity(), R.string.error_create_message_offline);
        }
        if (!TextUtils.isEmpty(message)) {
            UIUtils.hideSoftKeyboard(getActivity(), messageEdit);

            // Id, creation time as epoch milliseconds in a string, and both profile ids are set
            // before the entity goes to the sync helper, the network operation and the local
            // insert.
            messageEntity.setRandomUuid();
            messageEntity.setDateTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            messageEntity.setMessage(message);
            messageEntity.setToProfileId(repProfileId);
            messageEntity.setProfileId(profile.getProfileId());

            // Rep and trainee send rep-to-rep, manager and assistant send manager-to-rep; any
            // other role leaves both role fields unset.
            if (Profile.Role.ROLE_REP.equals(role) || Profile.Role.ROLE_TRAINEE.equals(role)) {
                messageEntity.setSenderRole(Profile.Role.ROLE_REP.toString());
                messageEntity.setReceiverRole(Profile.Role.ROLE_REP.toString());
            } else if (Profile.Role.ROLE_MANAGER.equals(role) || Profile.Role.ROLE_ASSISTANT.equals(role)) {
                messageEntity.setSenderRole(Profile.Role.ROLE_MANAGER.toString());
                messageEntity.setReceiverRole(Profile.Role.ROLE_REP.toString());
            }

            ((BaseActivity) getActivity()).getSyncHelper().newCreate(messageEntity);
            BaseOperation operation = new BaseOperation();
            operation.setUrl(WSUrl.CREATE_MESSAGE);
            operation.setTag(CREATE_MESSAGE_OPERATION_TAG);
            operation.setMethod(BaseOperation.Method.POST);
            operation.getEntities().add(messageEntity);
            ((BaseActivity) getActivity()).sendNetworkOperation(operation);

            // The sender's own message is stored already read, so it never adds to the unread
            // count.
            messageEntity.setMessageRead(true);
            handler.startInsert(
                    291,
                    COOKIE_INSERT_NEW_MESSAGE,
                    MessageDbSchema.CONTENT_URI,
                    messageEntity.toContentValues()
            );
        }
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) { }

    @Override
    public void onSyncOperation(BaseOperation operation) {
        // Any finished sync reruns the count and the list reload.
        update();
    }

    /**
     * Handles completions of the fragment's provider calls: token 290 for queries and 292 for
     * updates, with the cookie naming the follow-up; inserts are matched by cookie alone.
     */
    class MessageHandler extends AsyncQueryHandler {

        public MessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results that arrive after the fragment is detached are discarded, only closing the
            // cursor.
            if (isAdded()) {
                switch (token) {
                    case 290:
                        // Both list modes read every row into Message objects and close the cursor
                        // before touching the adapter.
                        if (COOKIE_LOADING.equals(cookie) || COOKIE_REFRESH.equals(cookie)) {
                            ArrayList<Message> messageList = new ArrayList<Message>();
                            if (cursor != null) {
                                cursor.moveToFirst();
                                for (int i = 0; i < cursor.getCount(); i++) {
                                    cursor.moveToPosition(i);
                                    Message message = Message.fromCursor(cursor);
                                    messageList.add(message);
                                }
                                cursor.close();
                            }

                            // Rows come newest first, so the unread row seen last is the oldest
                            // unread one in this batch.
                            String lastUnreadMessageId = "";
                            for (Message message : messageList) {
                                if (!message.isMessageRead()) {
                                    lastUnreadMessageId = message.getId();
                                }
                            }

                            // Only the last unread message carries a cookie, so its update triggers the count refresh
                            for (Message message : messageList) {
                                if (!message.isMessageRead()) {
                                    if (!TextUtils.isEmpty(lastUnreadMessageId) && lastUnreadMessageId.equals(message.getId())) {
                                        setMessageAsRead(message, COOKIE_LAST_UPDATE_MESSAGE);
                                    } else {
                                        setMessageAsRead(message, null);
                                    }
                                }
                            }

                            // Loading appends an older page; refresh replaces the whole list and
                            // closes the pull indicator.
                            if (COOKIE_LOADING.equals(cookie)) {
                                adapter.addData(messageList);
                            } else if (COOKIE_REFRESH.equals(cookie)) {
                                pullToRefresMessageList.onRefreshComplete();
                                adapter.setData(messageList);
                            }
                            // A short result ends paging. For a refresh the check still uses
                            // twenty, so a 45-row refresh leaves paging open.
                            if (messageList.size() < LOADING_ITEM_IN_STEP) {
                                setLoadingMore(false);
                            } else {
                                setLoadingMore(true);
                            }
                        }
                        // The count updates the title, then starts the refresh query; with a null
                        // cursor the chain stops here.
                        if (COOKIE_COUNT_AND_REFRESH.equals(cookie)) {
                            if (cursor != null) {
                                cursor.moveToFirst();
                                actionBarTitle.setText(getString(R.string.messages_title, cursor.getInt(0)));
                                cursor.close();
                                getMessages(true);
                            }
                        }
                        // Same title update, then the next page is fetched only if paging is still
                        // open.
                        if (COOKIE_COUNT_AND_LOADING.equals(cookie)) {
                            if (cursor != null) {
                                cursor.moveToFirst();
                                actionBarTitle.setText(getString(R.string.messages_title, cursor.getInt(0)));
                                cursor.close();
                                startLoadingMore(false);
                            }
                        }
                        break;
                }
            } else if (cursor != null) {
                cursor.close();
            }
            // Runs for every query completion, attached or not, so any running pull indicator is
            // closed.
            pullToRefresMessageList.onRefreshComplete();
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Both insert cookies report RESULT_OK to the host activity and rerun the
            // count-and-refresh chain; a new message also clears the input, which disables the Add
            // button through afterTextChanged.
            if (COOKIE_LAST_INSERT_MESSAGE.equals(cookie)) {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getNewMessagesCount(COOKIE_COUNT_AND_REFRESH);
                }
            } else if (COOKIE_INSERT_NEW_MESSAGE.equals(cookie)) {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    messageEdit.setText("");
                    getNewMessagesCount(COOKIE_COUNT_AND_REFRESH);
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            if (isAdded()) {
                switch (token) {
                    case 292:
                        // Fires once per batch: the result tells the caller something changed, and
                        // the broadcast asks receivers of refresh_new_message_count to recount.
                        if (COOKIE_LAST_UPDATE_MESSAGE.equals(cookie) && getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().sendBroadcast(new Intent().setAction("refresh_new_message_count"));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Stores whether another page may be fetched; closing paging also removes the footer.
     */
    private void setLoadingMore(boolean isLoadingMore) {
        pullToRefresMessageList.setLoadingMore(isLoadingMore);
        if (!isLoadingMore) {
            pullToRefresMessageList.removeFooterView();
        }
    }

    /**
     * The flag is cleared before querying so repeated last-item events cannot start a second page
     * load; setLoadingMore sets it again when the page arrives, and startForce bypasses the check.
     */
    private void startLoadingMore(boolean startForce) {
        if (pullToRefresMessageList.getLoadingMore() || startForce) {
            pullToRefresMessageList.setLoadingMore(false);
            pullToRefresMessageList.showRefreshFooterView();
            getMessages(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text enables Add; clearing the field, including after a send, disables it.
        if (editable.length() >= 1) {
            addMessageBtn.setEnabled(true);
        } else {
            addMessageBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // ROLE_MANAGER closes the activity; other roles call the host's toggle().
                if (Profile.Role.ROLE_MANAGER.equals(role)) {
                    getActivity().finish();
                } else {
                    ((BaseActivity) getActivity()).toggle();
                }
                break;
            case R.id.addMessageButton:
                createMessage();
                break;
        }
    }
}

/*
 * Shows notifications in a list grouped under date headers, and lets the user mark them done or
 * read, delete them, filter them by tags and open the screen each one links to. All database reads
 * and writes go through the inner AsyncQueryHandler, and its onQueryComplete sorts results by
 * token and cookie. A plain list query rebuilds the adapter data and then starts an unread-count
 * query for the title. A delayed unread query feeds a background pass that marks those rows read.
 * Each write updates the content provider and records a matching change with the activity's
 * SyncHelper, and every completed update reloads the list.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.NotificationAdapter;
import com.velmelix.db.NotificationDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.Notification;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Tag;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.db.entity.Week;
import com.velmelix.helpers.TagsHelper;
import com.velmelix.model.TagBarItem;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.view.TagBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotificationsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TagBarView.OnTagActionListener, OnMainActivityResultReceivable, IUpdatable, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code for the search activity; onActivityResult only acts on this value.
	 */
	private static final int GET_SEARCHED_NOTIFICATION_TEXT = 1;

	private ViewGroup view;
    private TagBarView tagBar;
    private NotificationAdapter adapter;
	private AsyncQueryHandler handler;
    private TextView actionBarTitle;
	private Cursor cursorUnreadNotif = null;
	/**
	 * Holds String date headers mixed with Notification rows in cursor order, rebuilt on each list
	 * query; when that query returns a null cursor the previous list is handed to the adapter
	 * again.
	 */
	ArrayList<Object> notificationList;
	  
	/**
	 * Cookies separate the two unread queries that share QUERY_TOKEN with the main list query,
	 * which passes a null cookie.
	 */
	private static final String NOTIF_COUNT_COOKIE = "notif_count";
	private static final String NOTIF_UNREAD_COOKIE = "notif_unread";

	private String role = Profile.Role.ROLE_REP.toString();
	private String repProfileId = "";
	private boolean isActivity = false;
	private Week week = new Week();
	/**
	 * Formats the full weekday name and then month/day/two-digit year in US English; each change
	 * in this text starts a new header group.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy", Locale.US);
	
	/**
	 * Argument keys read in onCreateView; missing arguments keep the field defaults above.
	 */
	public static final String KEY_USER_ROLE = "user_role";
	public static final String KEY_REP_PROFILE_ID = "rep_profile_id";
	public static final String KEY_IS_ACTIVITY = "is_activity";
    /**
     * Page index stored under INITIAL_PDI_TAB when a notification redirects to the PDI menu
     * fragment.
     */
    public static final int PDI_TAB = 3;
    public static final String INITIAL_PDI_TAB = "initPage";


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_notifications, null);

        // Created here, and recreated by getNotification and getCurrentWeek if it is null when
        // they run.
        handler = new NotificationHandler(getActivity().getContentResolver());

        // Bundle.getString returns null for an absent key, so role and repProfileId can become
        // null here even though the bundle exists.
        if(getArguments() != null) {
            role = getArguments().getString(KEY_USER_ROLE);
            repProfileId = getArguments().getString(KEY_REP_PROFILE_ID);
            isActivity = getArguments().getBoolean(KEY_IS_ACTIVITY, false);
        }

        actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        // The title shows a count of 0 until the count query started after the first list load
        // completes.
        actionBarTitle.setText(getString(R.string.notifications_title, 0));
        view.findViewById(R.id.clearAllBtn).setOnClickListener(this);

        tagBar = (TagBarView)view.findViewById(R.id.tagBar);
        tagBar.setTagActionListener(this);
        // The tag bar stays hidden until onTagAdded sees the first tag.
        tagBar.hide();

        view.findViewById(R.id.back).setOnClickListener(this);

        // A standalone activity host shows a back button, and an embedded one shows the
        // sliding-menu button; onClick on R.id.back finishes or toggles to match.
        if(isActivity) {
            view.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnSlidingMenu).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.btnSlidingMenu).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnBack).setVisibility(View.GONE);
        }

        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.buttonsLayout);

        // Search is offered only when this role check passes and no rep is being viewed, because a
        // rep id replaces the tag filter in getNotifWhere.
        if ((Profile.Role.ROLE_MANAGER.equals(role) || Profile.Role.ROLE_ASSISTANT.equals(role)) && TextUtils.isEmpty(repProfileId)){
            buttonsLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.searchBtn).setOnClickListener(this);
        }
        else {
            buttonsLayout.setVisibility(View.GONE);
        }

        // Initial visibility only; it is recomputed with the row and tag counts after each list
        // load.
        setClearButtonStatus(TextUtils.isEmpty(repProfileId));

        adapter = new NotificationAdapter(getActivity(), role, this);
        ListView notificationList = (ListView) view.findViewById(R.id.notificationList);
        notificationList.setOnItemClickListener(this);
        notificationList.setAdapter(adapter);
        return view;
    }

    @Override
    public void update() {
        // Both calls are asynchronous; the week result is only stored for the Qpr redirect, and
        // the list result drives the view.
        getCurrentWeek();
        getNotification();
    }

	@Override
	public void onResume() {
		// after a delay, mark the currently unread notifications as read
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					getUnreadNotifications();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		super.onResume();
		update();
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide transactions do not call onResume, so the data is reloaded here when the
        // fragment becomes visible again.
        if(!hidden) { //not hidden
            update();
        }
    }

    /**
     * Uses the same filter as the list plus read = 0; the cookie sends the cursor to
     * setAllNotificationsAsRead.
     */
    private void getUnreadNotifications() {
		String unreadCondition = NotificationDbSchema.Columns.NOTIFICATION_READ + "= 0";
		// getNotifWhere always ends with the role clause, so it is never empty and the leading AND
		// stays valid.
		String roleAndWhere = " AND " + getNotifWhere();
		handler.startQuery(NotificationHandler.QUERY_TOKEN, NOTIF_UNREAD_COOKIE, 
				NotificationDbSchema.CONTENT_URI_NOTIFICATION_WITH_TAG, NotificationDbSchema.Query.PROJECTION, unreadCondition + roleAndWhere, null, null);
	}
	
    private void getNotification() {
    	// Guarded because handler callbacks and tag events can call this after the fragment is
    	// detached.
    	if (isAdded()) {
    		if (handler == null && getActivity() != null) {
    			handler = new NotificationHandler(getActivity().getContentResolver());
    		}
    		if (handler != null) {
    			String where = getNotifWhere();
                handler.startQuery(NotificationHandler.QUERY_TOKEN, null, NotificationDbSchema.CONTENT_URI_NOTIFICATION_WITH_TAG, NotificationDbSchema.Query.PROJECTION, where, null, null);
    		}
    		
    	}
    }
    
    /**
     * Same unread filter as getUnreadNotifications, with a count(*) projection and the count
     * cookie so the result only updates the title.
     */
    private void getNewNotificationCount() {
    	String unreadCondition = NotificationDbSchema.Columns.NOTIFICATION_READ + "= 0";
		String roleAndWhere = " AND " + getNotifWhere();
		handler.startQuery(NotificationHandler.QUERY_TOKEN, NOTIF_COUNT_COOKIE, 
				NotificationDbSchema.CONTENT_URI_NOTIFICATION_WITH_TAG, new String[] {"count(*)"}, unreadCondition + roleAndWhere, null, null);
	}

    /**
     * Builds the list filter. A rep id takes priority over tags: for id ab'c this gives
     * table.sender_profile_id = 'ab''c' and the role clause, with the quote escaped by
     * sqlEscapeString.
     */
    private String getNotifWhere() {
    	StringBuilder where = new StringBuilder();
    	//in case of viewing reps notification we need to check sender_profile_id
    	if (!TextUtils.isEmpty(repProfileId)) {
    		where.append(Table.NOTIFICATION.getName() + "." +
                    NotificationDbSchema.Columns.SENDER_PROFILE_ID.getName() + " = " + DatabaseUtils.sqlEscapeString(repProfileId));
    	}
    	else {
            where.append(TagsHelper.getWhereForTableProfileAndTag(tagBar));
    	}
    	
        // The tag filter can be empty, and then only the role clause is returned, with no dangling
        // and.
        if (where.length() > 0) {
            where.append(" and ");
        }
        String whereRole = getWhereRole();
        where.append(whereRole);
    	return where.toString();
	}

    /**
     * When the role matches rep or trainee, rows addressed to the rep receiver role are selected;
     * every other value, null included, selects rows for the manager receiver role.
     */
    private String getWhereRole() {
    	String whereRole;
    	if (Profile.Role.ROLE_REP.equals(role) ||
                Profile.Role.ROLE_TRAINEE.equals(role)) {
    		whereRole = NotificationDbSchema.Columns.RECEIVER_ROLE.getName() + "='" + Profile.Role.ROLE_REP.getName() + "'"; 
    	}
   	 	else {
   		 whereRole = NotificationDbSchema.Columns.RECEIVER_ROLE.getName() + "='" + Profile.Role.ROLE_MANAGER.getName() + "'"; 
   	 	}
    	return whereRole;
	}
   
   /**
    * Loads the company's current-week row, newest first and limited to one; without a profile
    * nothing is queried and week keeps its previous value.
    */
   public void getCurrentWeek() {
	   if (isAdded()) {
		   Profile profile = VectorApplication.getInstance().getProfile();
		    if (handler == null && getActivity() != null) {
				handler = new NotificationHandler(getActivity().getContentResolver());
			}
			if (profile != null && handler != null) {
		    handler.startQuery(NotificationHandler.GET_CURRENT_WEEK_TOKEN, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION, 
		    		WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND " +
		    			WeekDbSchema.Columns.CURRENT_WEEK + "=1", new String[] { profile.getCompanyNumber() }, WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
		   }
	  }
    }
	
    /**
     * Search text starting with a dot is looked up by name among non-deleted tags, and the found
     * row is added in the QUERY_TAGS_TOKEN branch; any other text is added directly with the id
     * from the search result.
     */
    private void getTags(String textTag, String idTag) {
        if (textTag.startsWith(".")) {
        	handler.startQuery(NotificationHandler.QUERY_TAGS_TOKEN, null, TagDbSchema.CONTENT_URI, TagDbSchema.Query.PROJECTION, 
        			Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName() + "=0 and " + 
                    Table.TAG.getName() + "=?", new String[] { textTag }, null);
        }
        else {
            addTag(idTag, textTag, false);
        }
    }

    /**
     * containTag stops the same tag from being added twice.
     */
    public void addTag(String id, String text, boolean auto) {
        if(!tagBar.containTag(id, text))
            tagBar.addTag(new TagBarItem(id, text, auto));
    }

    private void setNotificationAsRead(Notification notification) {
        // The clone is taken before the flag changes so SyncHelper gets both the before and after
        // states.
        Notification oldNotification = (Notification) ((BaseActivity) getActivity()).getSyncHelper().cloneObject(notification);
        notification.setNotificationRead(true);
        // toContentValues writes the whole row, and the id is bound as a selection argument.
        handler.startUpdate(NotificationHandler.UPDATE_TOKEN, null, NotificationDbSchema.CONTENT_URI, notification.toContentValues(), Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.ID.getName() + "=?", new String[]{notification.getId()});
        ((BaseActivity) getActivity()).getSyncHelper().newUpdate(oldNotification, notification);
    }
	
	/**
	 * Runs on a worker thread started from onQueryComplete and owns the cursor, closing it on
	 * every non-null path, including a cursor with no rows.
	 */
	private void setAllNotificationsAsRead(Cursor cursor) {
		if (cursor != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(NotificationDbSchema.Columns.NOTIFICATION_READ.toString(), 1);
			BaseActivity baseActivity = (BaseActivity) getActivity();
			if (baseActivity != null && cursor.getCount() > 0){
				SyncHelper syncHelper = baseActivity.getSyncHelper();
				// All newUpdate calls for this pass happen between createBatch and apply.
				syncHelper.createBatch();
				ArrayList<String> ids = new ArrayList<>();
				boolean movedToNext = false;
				try {
					// An exception from moveToNext ends the loop as if the cursor had run out.
					movedToNext = cursor.moveToNext();
				} catch (Exception e) {
					e.printStackTrace();
				}
				while(movedToNext) {
					Notification notification = Notification.fromCursor(cursor);
					if (notification != null) {
						ids.add(notification.getId());
					}
					if (notification != null && syncHelper != null) {
						// Rows already read still go into ids but record no sync change.
						if (notification.getNotificationRead() == false) {
							Notification oldNotification = (Notification) syncHelper.cloneObject(notification);
							notification.setNotificationRead(true);
							syncHelper.newUpdate(oldNotification, notification);
						}
					}
					movedToNext = false;
					try {
						movedToNext = cursor.moveToNext();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (syncHelper != null) {
					syncHelper.apply();
				}
				
				// The read flag is applied only to the rows in the cursor.
				handler.startUpdate(NotificationHandler.UPDATE_TOKEN, null, NotificationDbSchema.CONTENT_URI, contentValues, getIdSelection(ids), null);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    /**
     * Soft delete: the row stays in the table with its deleted flag set, and SyncHelper gets a
     * delete entity for the id.
     */
    private void deleteNotification(Notification notification) {
    	notification.setDeleted(true);
        handler.startUpdate(NotificationHandler.UPDATE_TOKEN, null, NotificationDbSchema.CONTENT_URI, notification.toContentValues(), Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.ID.getName() + "=?", new String[]{notification.getId()});
        ((BaseActivity) getActivity()).getSyncHelper().newDelete(UpdateEntity.getDeletingEntity(notification.getId(), Notification.class.getSimpleName()));
    }
    
    /**
     * Collects ids from the adapter instead of querying again, skipping the String date headers,
     * and records one putDelete for each row inside a single batch.
     */
    private void deleteAllNotification() {
    	ContentValues values = new ContentValues();
    	values.put(NotificationDbSchema.Columns.DELETED.toString(), 1);
    	
    	((BaseActivity) getActivity()).getSyncHelper().createBatch();
    	ArrayList<String> ids = new ArrayList<>();
    	// With no rows shown, ids is empty and the selection becomes an empty IN list.
    	for (int i = 0; i < adapter.getCount(); i++) {
    		if (adapter.getItem(i) instanceof Notification) {
    			Notification notification = (Notification) adapter.getItem(i);
    			ids.add(notification.getId());
    			((BaseActivity) getActivity()).getSyncHelper().putDelete(
                        UpdateEntity.getDeletingEntity(notification.getId(), Notification.class.getSimpleName()));
    		}
    	}
    	((BaseActivity) getActivity()).getSyncHelper().apply();
    	
		// Only the shown rows are flagged as deleted.
		handler.startUpdate(NotificationHandler.UPDATE_TOKEN, null, NotificationDbSchema.CONTENT_URI, values, getIdSelection(ids), null);
	}

	/**
	 * Builds an IN clause with each id escaped, so ids 7 and x'y give table.id IN ('7','x''y').
	 */
	private String getIdSelection(ArrayList<String> ids) {
		StringBuilder selection = new StringBuilder(Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.ID.getName() + " IN (");
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				selection.append(",");
			}
			selection.append(DatabaseUtils.sqlEscapeString(ids.get(i)));
		}
		return selection.append(")").toString();
	}

	@Override
    public void onTagAdded(TagBarItem tag) {
        // A count of 1 right after an add means this is the first tag, so the bar is shown;
        // onTagDeleted hides it again at 0, and both reload because the filter depends on the
        // tags.
        if (tagBar.getTagCount() == 1) {
            tagBar.show();
        }
        getNotification();

    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        if (tagBar.getTagCount() == 0) {
            tagBar.hide();
        }
        getNotification();
    }

    /**
     * Passing false removes the button from the layout with GONE.
     */
    public void setClearButtonStatus(boolean visible) {
        view.findViewById(R.id.clearAllBtn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Header rows are Strings and do nothing when tapped.
		if (!(adapter.getItem(position) instanceof Notification)) {
			return;
		}
		Notification notification = (Notification) adapter.getItem(position);
        if (notification == null) return;

        // An unread row is marked read before navigation, whichever target is picked.
        if (notification.getNotificationRead() == false) {
            setNotificationAsRead(notification);
        }

        // A non-null intent wins; otherwise redirectRepMenuId, by default the dashboard, picks a
        // menu fragment.
        Intent intent = null;
        int redirectRepMenuId = R.id.menu_item_dashboard;
        boolean isManagerRedirect = Profile.Role.ROLE_MANAGER.equals(role) || Profile.Role.ROLE_ASSISTANT.equals(role);

        // valueOf throws for a link type name that is missing or not in the enum; such a
        // notification keeps the default redirect.
        Notification.NotificationLinkType notificationLinkType = null;
        try {
            notificationLinkType = Notification.NotificationLinkType.valueOf(notification.getLinkType());
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        // Qpr for managers passes week as loaded by getCurrentWeek, or the empty default if that
        // query has not yet found a row; cases that leave intent null fall back to the fragment
        // redirect.
        if (notificationLinkType != null) switch (notificationLinkType) {
            case RepDailyDemoGoal:
                redirectRepMenuId = R.id.menu_item_plan_week;
                break;
            case RepWeeklyCPOGoal:
                intent = new Intent(getActivity(), WeekViewActivity.class);
                intent.putExtra("rep_profile_id", notification.getLinkedItemId());
                break;
            case Qpr:
                if (isManagerRedirect) {
                    intent = new Intent(getActivity(), BasePayIndividualRepActivity.class);
                    intent.putExtra("profile_id", notification.getSenderProfileId());
                    intent.putExtra("profile_name", notification.getSenderName());
                    intent.putExtra("week", week);
                    intent.putExtra("is_finalized", true);
                } else {
                    redirectRepMenuId = R.id.menu_item_week_report;
                }
                break;
            case Lead:
                intent = new Intent(getActivity(), SourceOrLeadRecordsActivity.class);
                intent.putExtra("user_is_lead", true);
                break;
            case NoCheckIn2Days:
                if (isManagerRedirect) {
                    redirectRepMenuId = R.id.menu_item_pdi;
                }
                break;
            case ProfileWeekTab:
                intent = new Intent(getActivity(), RepManagerPerformanceActivity.class);
                intent.putExtra("user_role", Profile.Role.ROLE_REP.toString());
                intent.putExtra("rep_profile_id", notification.getLinkedItemId());
                intent.putExtra("tab_id", 1);
                intent.putExtra("company_number", VectorApplication.getInstance().getProfile().getCompanyNumber());
                break;
            case Profile:
                if (isManagerRedirect) {
                    intent = new Intent(getActivity(), RepInfoActivity.class);
                    intent.putExtra("rep_profile_id", notification.getLinkedItemId());
                }
                break;
        }

        // The fragment redirect needs a MainActivity host; in any other host only the read flag
        // changes.
        if (intent != null) {
            getActivity().startActivity(intent);
        }
        else if (getActivity() instanceof MainActivity) {
            Fragment fragment = SlidingMenuFragment.getFragmentByMenuId(redirectRepMenuId, role);
            if (fragment != null) {
                // The PDI fragment is opened on page PDI_TAB through the INITIAL_PDI_TAB argument.
                if (redirectRepMenuId == R.id.menu_item_pdi) {
                    Bundle args = new Bundle();
                    args.putInt(INITIAL_PDI_TAB, PDI_TAB);
                    fragment.setArguments(args);

                    ((MainActivity) getActivity()).removeFragmentFromList(fragment);
                }
                ((MainActivity) getActivity()).startFragment(fragment);
            }
        }
	}


	@Override
	public void onClick(View v) {
		// The tag is read for every click, but only the checkbox and delete branches use the
		// Notification.
		Notification notification = (Notification) v.getTag();
		Notification oldNotification;
		
		switch (v.getId()) {
		case R.id.checkBox:
			// The clone comes before the toggle so SyncHelper gets the old and new done values.
			oldNotification = (Notification) ((BaseActivity) getActivity()).getSyncHelper().cloneObject(notification);
			notification.setDone(!notification.getDone());
			handler.startUpdate(NotificationHandler.UPDATE_TOKEN, null, NotificationDbSchema.CONTENT_URI, notification.toContentValues(), Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.ID.getName() + "=?", new String[]{notification.getId()});
			((BaseActivity) getActivity()).getSyncHelper().newUpdate(oldNotification, notification);
	        break;
		case R.id.deleteButton:
			deleteNotification(notification);
			break;
		case R.id.clearAllBtn:
			deleteAllNotification();
			break;
		case R.id.searchBtn:
			Intent i = new Intent(getActivity(), LiveSearchRecordActivity.class);
        	i.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_NOTIFICATION);
        	// Started on the host activity with GET_SEARCHED_NOTIFICATION_TEXT, the request code
        	// that onActivityResult below handles.
        	getActivity().startActivityForResult(i, GET_SEARCHED_NOTIFICATION_TEXT);
			break;
		case R.id.back:
			if (isActivity) {
				getActivity().finish();
			}
			else {
				((BaseActivity) getActivity()).toggle();
			}
			break;
		}
		
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
	
	/**
	 * On success, search_id and search_name go to getTags in text, id order.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode) {
            case GET_SEARCHED_NOTIFICATION_TEXT:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                	String searchId = intent.getStringExtra("search_id");
                    String searchText = intent.getStringExtra("search_name");
                    getTags(searchText, searchId);
                }
                break;
        }
    }
	
	/**
	 * Inner class so callbacks can reach the fragment's views and fields; the token tells which
	 * operation finished.
	 */
	class NotificationHandler extends AsyncQueryHandler {
		public static final int GET_CURRENT_WEEK_TOKEN = 140;
		public static final int QUERY_TOKEN = 200;
        public static final int QUERY_TAGS_TOKEN = 210;
        public static final int UPDATE_TOKEN = 202;
        public static final int DELETE_TOKEN = 203;

        public NotificationHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results arriving after detach are only closed, since views and getString need an
            // attached fragment.
            if (isAdded()) {
                switch (token) {
					case QUERY_TOKEN:
	                    if (NOTIF_COUNT_COOKIE.equals(cookie)) {
                            if (cursor != null) {
                                actionBarTitle.setText(getString(R.string.notifications_title, cursor.getCount()));
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
	                    }
	                    else if (NOTIF_UNREAD_COOKIE.equals(cookie)) {
	                    	// The worker thread takes over this cursor and closes it in
	                    	// setAllNotificationsAsRead.
	                    	final Cursor unreadCursor = cursor;
	                    	cursorUnreadNotif = cursor;
	                    	Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									setAllNotificationsAsRead(unreadCursor);
								}
							});
	                    	t.start();
	                    }
	                    else {
							if (cursor != null) {
								// A header is inserted whenever the formatted day differs from the
								// previous row, so rows on days A, A, B give header A, n1, n2,
								// header B, n3; rows out of date order would repeat headers.
								String headerPrev = null;

                                notificationList = new ArrayList<>();
								
								Calendar calendar = Calendar.getInstance();
								while(cursor.moveToNext()) {
									Notification notif = Notification.fromCursor(cursor);
									// getDateTime is parsed as epoch milliseconds, and
									// Long.valueOf throws for text that is not a number.
									calendar.setTimeInMillis(Long.valueOf(notif.getDateTime()));
									String header = dateFormat.format(calendar.getTime());
									if (!header.equals(headerPrev)) {
										headerPrev = header;
										notificationList.add(dateFormat.format(calendar.getTime()).toString().toUpperCase());
									}
									notificationList.add(notif);
								}
								
								if (cursor != null) {
									cursor.close();
								}
							}
							// Chained after every list load so the title count follows each
							// refresh.
							getNewNotificationCount();

                            adapter.setData(notificationList);
                            // Clear-all shows only for the user's own feed with rows present and
                            // no tag filter.
                            setClearButtonStatus(TextUtils.isEmpty(repProfileId) && adapter.getCount() > 0 && tagBar.getTagCount() == 0);
	                    }
					    break;
					// Only the first matching tag row is used.
					case QUERY_TAGS_TOKEN:
	                    if (cursor != null && cursor.getCount() > 0) {
	                        cursor.moveToFirst();
	                        Tag tag = Tag.fromCursor(cursor);
	                        addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
	                    }
	                    if (cursor != null) {
	                        cursor.close();
	                    }
	                    break;
					case GET_CURRENT_WEEK_TOKEN:
						if (cursor != null && cursor.getCount() > 0) {
					         cursor.moveToFirst();
					         // week is replaced only when a current-week row exists.
					         week = Week.fromCursor(cursor);
						 }
						if (cursor != null) {
						     cursor.close();
						}
						break;
					default:
					    break;
                }
            }
            else if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
        	 switch (token) {
        	 	// Same follow-up as onUpdateComplete, but without the isAdded check.
        	 	case DELETE_TOKEN:
        	 		getNotification();
        	 		getActivity().sendBroadcast(new Intent().setAction("refresh_new_notification_count"));
        	 		break;
        	 	default:
        	 		break;
        	 }
        }


        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            if (isAdded()) {
                switch (token) {
	                case UPDATE_TOKEN:
	                	// The reload starts the count query but not the unread query, so marking
	                	// rows read does not start another read pass.
	                	getNotification();
	                	getActivity().sendBroadcast(new Intent().setAction("refresh_new_notification_count"));
	                	break;
					default:
	                    break;
                }
            }
        }
	}

}

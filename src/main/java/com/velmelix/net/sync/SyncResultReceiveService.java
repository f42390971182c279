/*
 * IntentService that reacts to a "sync_result_received" intent by refreshing local state for the
 * entity types named in its string-list extra. Each handler checks whether a simple class name is
 * in that list and, if so, reads or writes rows through the ContentResolver. Rep state changes are
 * copied into Profile rows, week start and end strings are rewritten as millisecond values, the
 * current-week flag is moved, and the cached profile and office on the application object are
 * reloaded. The handlers run one after another on the service's worker thread. The profile refresh
 * is skipped while the first sync is running, and counter refreshes go out last as broadcasts.
 */
package com.velmelix.net.sync;

import android.app.IntentService;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.CurrentWeekDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.RepStateChangedDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CurrentWeek;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.NewsFeedItemRead;
import com.velmelix.db.entity.Newsfeed;
import com.velmelix.db.entity.Notification;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RepStateChanged;
import com.velmelix.db.entity.Week;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SyncResultReceiveService extends IntentService {
    public static final String KEY_ENTITY_TYPES_ARRAY = "key_entity_types_to_notify";
    public static final String KEY_IS_FIRST_SYNC_RUNNING = "key_is_first_sync_running";
    public static final String ACTION_SYNC_RESULT_RECEIVED = "sync_result_received";
    private static final String TAG = SyncResultReceiveService.class.getSimpleName();

    public SyncResultReceiveService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action or without the type list are ignored.
        final ArrayList<String> typesToNotify = intent.getStringArrayListExtra(KEY_ENTITY_TYPES_ARRAY);
        if (ACTION_SYNC_RESULT_RECEIVED.equals(intent.getAction()) && typesToNotify != null) {
            boolean firstSyncIsRunning = intent.getBooleanExtra(KEY_IS_FIRST_SYNC_RUNNING, false);
            if (!firstSyncIsRunning) {
                updateProfile(typesToNotify);
            }
            updateMessages(typesToNotify);
            updateWeeks(typesToNotify);
            updateRepState(typesToNotify);
            updateOffice(typesToNotify);
            updateCounters(typesToNotify);
        }
    }

    /**
     * Copies pending rep state changes onto Profile rows in one batch. The purge of
     * RepStateChangedDbSchema runs only after the batch is applied.
     */
    private void updateRepState(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(RepStateChanged.class.getSimpleName())) {
            final Cursor repStatesChangesCursor = getContentResolver().query(RepStateChangedDbSchema.CONTENT_URI, null, null, null, null);
            if (repStatesChangesCursor != null && repStatesChangesCursor.getCount() > 0) {
                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
                while (repStatesChangesCursor.moveToNext()) {
                    final RepStateChanged repStateChanges = RepStateChanged.fromCursor(repStatesChangesCursor);
                    // Rows without a profile id or a rep state are left out of the batch, although
                    // the purge below still removes them.
                    if (repStateChanges.getProfileId() != null && repStateChanges.getRepState() != null) {
                        final ContentProviderOperation cpo = ContentProviderOperation.newUpdate(ProfileDbSchema.CONTENT_URI)
                                .withSelection(ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{repStateChanges.getProfileId()})
                                .withValue(repStateChanges.getRepState(), repStateChanges.getStateValue())
                                .build();
                        contentProviderOperations.add(cpo);
                    }
                }
                try {
                    // If applyBatch throws, the delete below is skipped and the pending changes
                    // stay in RepStateChangedDbSchema.
                    getContentResolver().applyBatch("com.velmelix.aeva", contentProviderOperations);
                    //When all rep states changes are updated then we purge RepStateChangedDbSchema data because all states are in Profile document
                    getContentResolver().delete(RepStateChangedDbSchema.CONTENT_URI, null, null);
                } catch (RemoteException | OperationApplicationException e) {
                }
            }
            if (repStatesChangesCursor != null) {
                repStatesChangesCursor.close();
            }
        }
    }

    /**
     * Only an action is sent, with no extras. This runs after updateMessages, so a message count
     * refresh sees the rows it changed.
     */
    private void updateCounters(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(Newsfeed.class.getSimpleName()) || typesToNotify.contains(NewsFeedItemRead.class.getSimpleName())) {
            sendBroadcast(new Intent().setAction("refresh_new_news_feed_count"));
        }
        if (typesToNotify.contains(Message.class.getSimpleName())) {
            sendBroadcast(new Intent().setAction("refresh_new_message_count"));
        }
        if (typesToNotify.contains(Notification.class.getSimpleName())) {
            sendBroadcast(new Intent().setAction("refresh_new_notification_count"));
        }
    }

    private void updateWeeks(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(Week.class.getSimpleName())) {
            // Week rows may have been rewritten, so the current-week flag is set again afterwards.
            // If Week and CurrentWeek are both in the list, updateCurrentWeek runs twice.
            fillWeeksField();
            updateCurrentWeek();
        }
        if (typesToNotify.contains(CurrentWeek.class.getSimpleName())) {
            updateCurrentWeek();
        }
    }

    /**
     * Takes the first row in SORT_ORDER_MAX order as the current week. The flag is cleared on all
     * rows before it is set on rows whose WEEK matches. Doing these in the other order would clear
     * the flag just set.
     */
    private void updateCurrentWeek() {
        final Cursor currentWeekCursor = getContentResolver().query(CurrentWeekDbSchema.CONTENT_URI, CurrentWeekDbSchema.Query.PROJECTION,
                null, null, CurrentWeekDbSchema.SORT_ORDER_MAX);
        if (currentWeekCursor != null && currentWeekCursor.moveToFirst()) {
            final CurrentWeek currentWeek = CurrentWeek.fromCursor(currentWeekCursor);
            Week resetWeekEntity = new Week();
            resetWeekEntity.setCurrentWeek(false);
            getContentResolver().update(WeekDbSchema.CONTENT_URI, resetWeekEntity.toContentValues(), WeekDbSchema.Columns.CURRENT_WEEK + "=1", null);
            resetWeekEntity.setCurrentWeek(true);
            getContentResolver().update(WeekDbSchema.CONTENT_URI, resetWeekEntity.toContentValues(), WeekDbSchema.Columns.WEEK + "=?",
                    new String[]{String.valueOf(currentWeek.getCurrentWeek())});
        }
        if (currentWeekCursor != null) {
            currentWeekCursor.close();
        }
    }

    /**
     * Parses each week's start and end text in the office-time "yyyy-MM-dd HH:mm:ss" format and
     * stores the results as epoch-millisecond strings. All row updates go in one batch.
     */
    private void fillWeeksField() {
        final SimpleDateFormat formatter = VectorApplication.getInstance().getDateFormatInOfficeTime("yyyy-MM-dd HH:mm:ss", Locale.US);
        final Cursor weekCursor = getContentResolver().query(WeekDbSchema.CONTENT_URI, null, null, null, null);
        if (weekCursor != null && weekCursor.moveToFirst()) {
            ArrayList<ContentProviderOperation> cpoList = new ArrayList<>();
            weekCursor.moveToFirst();
            do {
                final Week week = new Week();
                // Columns are read by position from a null projection, so this depends on the
                // column order of the week table: 1 is the id, 12 is the start date and 13 is the
                // end date.
                week.setId(weekCursor.getString(1));
                final String startWeekDateString = weekCursor.getString(12);
                final String endWeekDateString = weekCursor.getString(13);
                final Date startWeekDateParse = formatter.parse(startWeekDateString, new ParsePosition(0));
                final Date endWeekDateParse = formatter.parse(endWeekDateString, new ParsePosition(0));
                week.setStartDate(String.valueOf((startWeekDateParse.getTime())));
                week.setEndDate(String.valueOf((endWeekDateParse.getTime())));
                ContentProviderOperation cpo = ContentProviderOperation.newUpdate(WeekDbSchema.CONTENT_URI)
                        .withValues(week.toContentValues())
                        .withSelection(WeekDbSchema.Columns.ID + "=?", new String[]{week.getId()})
                        .build();
                cpoList.add(cpo);
            } while (weekCursor.moveToNext());
            try {
                getContentResolver().applyBatch("com.velmelix.aeva", cpoList);
            } catch (RemoteException e) {
                e.printStackTrace(); //FIXME process exception.
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        if (weekCursor != null) {
            weekCursor.close();
        }
    }

    /**
     * Writes the in-memory profile to its row and then reads the row back to replace the cached
     * profile.
     */
    private void updateProfile(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(Profile.class.getSimpleName())) {

            Profile profile = VectorApplication.getInstance().getProfile();
            final String ownProfileId = profile.getProfileId();
            // An empty or null profile id means no update and no reload.
            if (!TextUtils.isEmpty(ownProfileId)) {
                // AsyncQueryHandler is abstract, so an empty subclass is made. No completion
                // callback is overridden, so the update's result is not observed.
                AsyncQueryHandler profileUpdater = new AsyncQueryHandler(getContentResolver()) {
                };
                profileUpdater.startUpdate(ProfileDbSchema.Query.TOKEN_UPDATE, null, ProfileDbSchema.CONTENT_URI, profile.toContentValues(),
                        ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{ownProfileId});
                final Cursor profileCursor = getContentResolver().query(ProfileDbSchema.CONTENT_URI, ProfileDbSchema.Query.PROJECTION,
                        Table.PROFILE + "." + ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{ownProfileId}, null);
                if (profileCursor != null && profileCursor.getCount() > 0) {
                    profileCursor.moveToFirst();
                    final Profile newProfile = Profile.fromCursor(profileCursor);
                    VectorApplication.getInstance().setProfile(newProfile);
                }
                if (profileCursor != null) {
                    profileCursor.close();
                }
            }
        }
    }

    private void updateOffice(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(Office.class.getSimpleName())) {
            VectorApplication.getInstance().updateOffice();
        }
    }

    /**
     * Sets MESSAGE_READ on unread rows whose PROFILE_ID is the own profile id and whose
     * TO_PROFILE_ID is a different id. The unread condition is passed as the string "0".
     */
    private void updateMessages(ArrayList<String> typesToNotify) {
        if (typesToNotify.contains(Message.class.getSimpleName())) {
            final String profileId = VectorApplication.getInstance().getProfile().getProfileId();
            final Message message = new Message();
            message.setMessageRead(true);
            getContentResolver().update(MessageDbSchema.CONTENT_URI, message.toContentValues(),
                    MessageDbSchema.Columns.PROFILE_ID + "=?" + " AND " + MessageDbSchema.Columns.TO_PROFILE_ID + "<>?" + " AND "
                            + MessageDbSchema.Columns.MESSAGE_READ + "=?",
                    new String[]{profileId, profileId, String.valueOf(0)});
        }
    }
}

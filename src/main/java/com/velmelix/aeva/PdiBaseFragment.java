/*
 * Abstract fragment base that loads the current week, then the active profiles, and from them
 * per-rep counts, weekly reports, call records and contact details, calling abstract hooks as each
 * result arrives. Every query is started on one AsyncQueryHandler with an integer token, and all
 * results land in PDIListHandler.onQueryComplete, which routes on that token and fills two
 * profile-id-keyed maps shared with subclasses. The first getAndShowProfiles call only fetches the
 * week; its result calls getAndShowProfiles again, which queries profiles, and the profile result
 * rebuilds the maps, starts the contact lookup chains and requests week reports. Every query
 * method needs the handler made in onViewCreated, and getWeekReports also needs week to be set.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.NotificationDbSchema;
import com.velmelix.db.PdiPhoneRecordDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.ManagerRepContact;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.PdiPhoneRecord;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.helpers.TagsHelper;
import com.velmelix.view.TagBarView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class PdiBaseFragment extends Fragment {

    //Data
    protected Map<String, ManagerRepView> managerRepViewsMap = new LinkedHashMap<>();
    /**
     * Both this map and the rep-view map above are keyed by profile id, in the order the profile
     * query returned rows; the profile result replaces each map whole, while later results update
     * the entries in place.
     */
    protected Map<String, ManagerRepContact> managerRepContacstMap = new LinkedHashMap<>();
    /**
     * Null until the first getAndShowProfiles call, which sets an empty placeholder and requests
     * the current week; the 140 result replaces it. If no current-week row comes back, the
     * placeholder stays, so later calls go straight to the profile query.
     */
    private Week week;

    //Handler result columns
    private final int PROFILE_ID = 0;
    /**
     * Column indexes into the two-column projections of the note, notification and message count
     * queries: the owner or sender id first, count(*) second.
     */
    private final int COUNT = 1;

    /**
     * Set in onAttach; the cast throws ClassCastException if the host activity is not a
     * BaseActivity.
     */
    protected BaseActivity activity;
    protected Profile profile;

    //Async Handler
    protected PDIListHandler handler;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every query method goes through this handler, so none may run before onViewCreated; the
        // profile read next supplies the company number used by getWeek.
        handler = new PDIListHandler(getActivity().getContentResolver());
        profile = VectorApplication.getInstance().getProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    protected void getWeek() {
        // Token 140 asks for the current-week row of the profile's company; the descending sort
        // with limit one keeps a single row even if several are flagged current.
        handler.startQuery(
                140,
                null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " +
                        WeekDbSchema.Columns.CURRENT_WEEK + " = 1",
                new String[]{
                        String.valueOf(profile.getCompanyNumber())
                },
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1
        );
    }

    protected void getAndShowProfiles(TagBarView tagBar) {

        // With no week yet only the week is requested, and the 140 result calls back here with a
        // null tag bar, so that first profile query carries no tag filter.
        if (week == null) {
            week = new Week();
            getWeek();
        } else {
            StringBuilder where = new StringBuilder();
            if (tagBar != null) {
                where.append(TagsHelper.getWhereForTableProfileAndTag(tagBar));
                // Example: a tag clause T gives "T AND active=1"; with no tag bar or an empty
                // clause the selection is only the active filter.
                if (where.length() > 0) {
                    where.append(" AND ");
                }
            }
            where.append(ProfileDbSchema.Columns.ACTIVE + "=1");

            // The result is handled under TOKEN_QUERY at the top of onQueryComplete, which
            // rebuilds both maps.
            handler.startQuery(
                    ProfileDbSchema.TraineeRepsWithReportsQuery.TOKEN_QUERY,
                    null,
                    ProfileDbSchema.CONTENT_URI_SHORT_PROFILE_LIST_WITH_TAG,
                    ProfileDbSchema.TraineeRepsWithReportsQuery.PROJECTION,
                    where.toString(),
                    null,
                    ProfileDbSchema.SORT_ORDER_NOCASE
            );
        }
    }

    protected void getNoteCount() {
        final String where = Table.NOTE + "." +
                NoteDbSchema.Columns.DELETED + "=0";
        // The grouping rides inside the selection string because startQuery has no group-by
        // argument; each result row is one owner id with its count of non-deleted notes, read in
        // the 40 case.
        final String groupBy = " GROUP BY " + Table.NOTE + "." +
                NoteDbSchema.Columns.OWNER_ID;
        final String[] projection = {NoteDbSchema.Columns.OWNER_ID.toString(), "count(*)"};
        handler.startQuery(
                40,
                null,
                NoteDbSchema.CONTENT_URI,
                projection,
                where + groupBy,
                null,
                null
        );
    }

    protected void getNotifCount() {
        // Counts unread, non-deleted notifications per sender profile id, so each rep view gets
        // the number that rep sent; handled with token 200.
        final String where = NotificationDbSchema.Columns.NOTIFICATION_READ + " = 0";
        final String deletedFilter = " AND " + Table.NOTIFICATION + "." +
                NotificationDbSchema.Columns.DELETED + "=0";
        final String groupBy = " GROUP BY " + Table.NOTIFICATION + "." +
                NotificationDbSchema.Columns.SENDER_PROFILE_ID;

        final String[] projection = {
                NotificationDbSchema.Columns.SENDER_PROFILE_ID.toString(),
                "count(*)"
        };

        handler.startQuery(
                200,
                null,
                NotificationDbSchema.CONTENT_URI,
                projection,
                where + deletedFilter + groupBy,
                null,
                null
        );
    }

    protected void getMessageCount() {
        // Counts unread messages per profile id, again with the GROUP BY carried in the selection;
        // handled with token 290.
        final String where = MessageDbSchema.Columns.MESSAGE_READ + " = 0 " +
                " GROUP BY " + Table.MESSAGE + "." + MessageDbSchema.Columns.PROFILE_ID;
        final String[] projection = {MessageDbSchema.Columns.PROFILE_ID.toString(), "count(*)"};
        handler.startQuery(
                290,
                null,
                MessageDbSchema.CONTENT_URI,
                projection,
                where,
                null,
                null
        );
    }

    protected void getWeekReports() {
        // Selects week-type collated reports for the loaded week number; week.getWeek() is read
        // here, so a null week throws NullPointerException.
        final String where = Table.COLLATED_ACTIVITY_REPORT + "." +
                CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "='" +
                CollatedActivityReport.ReportType.WEEK + "' AND " +
                Table.COLLATED_ACTIVITY_REPORT + "." +
                CollatedActivityReportDbSchema.Columns.WEEK + " = ?";

        handler.startQuery(
                360,
                null,
                CollatedActivityReportDbSchema.CONTENT_URI_PDI_LIST_REPORTS,
                CollatedActivityReportDbSchema.QueryForPDI.PROJECTION,
                where,
                new String[]{
                        String.valueOf(week.getWeek())
                },
                null
        );
    }

    protected void getPdiPhoneRecord() {
        // A null projection returns all columns; only non-deleted call records come back, handled
        // with token 420.
        handler.startQuery(
                420,
                null,
                PdiPhoneRecordDbSchema.CONTENT_URI,
                null,
                PdiPhoneRecordDbSchema.Columns.DELETED + "=0",
                null,
                null
        );
    }

    protected void getPhoneNumber(final String profileId) {
        // The profile id is passed both as the selection argument and as the cookie, so the 30
        // result knows which contact to move past when it requests the next one.
        handler.startQuery(
                30,
                profileId,
                PhoneNumberDbSchema.CONTENT_URI,
                PhoneNumberDbSchema.Query.PROJECTION,
                PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?",
                new String[]{profileId},
                null
        );
    }

    protected void getEmailAddress(final String profileId) {
        // Same pattern as getPhoneNumber with token 20, so the email chain advances on its own,
        // apart from the phone chain.
        handler.startQuery(
                20,
                profileId,
                EmailAddressDbSchema.CONTENT_URI,
                EmailAddressDbSchema.Query.PROJECTION,
                EmailAddressDbSchema.Columns.OWNER_ID + "=?",
                new String[]{profileId},
                null
        );
    }

    /*
        ============================Abstract methods for fragment to override==============
    */

    protected abstract void onWeekReportsLoaded(int totalDemos);

    /**
     * onProfilesLoaded runs once per profile result, even an empty one; the count hooks run once
     * per grouped row that matches a loaded rep; onWeekReportsLoaded and onPdiPhoneRecordsLoaded
     * run once per result that has rows.
     */
    protected abstract void onProfilesLoaded();

    protected abstract void onNoteCountLoaded();

    protected abstract void onNotifCountLoaded();

    protected abstract void onMessageCountLoaded();

    protected abstract void onPdiPhoneRecordsLoaded();


    /*
        ============================Async Query Handler==============
   */

    class PDIListHandler extends AsyncQueryHandler {

        public PDIListHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Profile results are handled first; the cursor is not closed in this block but falls
            // through to the shared code below, which closes it.
            if (token == ProfileDbSchema.TraineeRepsWithReportsQuery.TOKEN_QUERY) {
                if (cursor != null && cursor.getCount() > 0) {
                    // New rows go into fresh maps that are swapped in only after the loop, so
                    // lookups keep seeing the previous maps until the rebuild ends; a repeated
                    // profile id overwrites the earlier value but keeps its first position.
                    Map<String, ManagerRepView> tempManagerRepViewsMap = new LinkedHashMap<>();
                    Map<String, ManagerRepContact> tempManagerRepContactsMap = new LinkedHashMap<>();
                    //Now get for each profile
                    while (cursor.moveToNext()) {
                        ManagerRepView managerRepView = ManagerRepView.fromCursor(cursor);
                        // Rows with no profile id, or arriving after the fragment has left its
                        // activity, are dropped from both maps.
                        if (managerRepView.getProfile() != null &&
                                managerRepView.getProfile().getProfileId() != null &&
                                getActivity() != null &&
                                getActivity().getContentResolver() != null
                        ) {
                            // A synchronous query for the rep's cell numbers runs for each row
                            // before it is stored; only the first number found is copied onto the
                            // view.
                            Cursor cursorPhoneNumbers = getActivity().getContentResolver().query(
                                    PhoneNumberDbSchema.CONTENT_URI,
                                    PhoneNumberDbSchema.Query.PROJECTION,
                                    PhoneNumberDbSchema.Columns.OWNER_ID + "=? AND " +
                                            PhoneNumberDbSchema.Columns.PHONE_NUMBER_TYPE + " =?",
                                    new String[]{
                                            String.valueOf(managerRepView.getProfile().getProfileId()),
                                            PhoneNumberType.CEL.toString()
                                    },
                                    null
                            );

                            if (cursorPhoneNumbers != null) {
                                if (cursorPhoneNumbers.getCount() > 0) {
                                    LinkedList<PhoneNumber> phoneNumbers = PhoneNumber.getPhonesFromCursor(cursorPhoneNumbers);
                                    managerRepView.setPhoneNumber(phoneNumbers.get(0).getPhoneNumber());
                                }
                                cursorPhoneNumbers.close();
                            }

                            // A separate contact object is built from the same profile row; its
                            // phone and email lists are filled later by the 30 and 20 results.
                            ManagerRepContact managerRepContact = ManagerRepContact.fromCursor(cursor);

                            tempManagerRepViewsMap.put(managerRepView.getProfile().getProfileId(), managerRepView);
                            tempManagerRepContactsMap.put(managerRepContact.getProfile().getProfileId(), managerRepContact);
                        }
                    }
                    managerRepViewsMap = tempManagerRepViewsMap;
                    managerRepContacstMap = tempManagerRepContactsMap;

                    // Starts one phone chain and one email chain at the first contact. Each result
                    // then requests the next contact, so lookups run one at a time in map order. A
                    // contact with no rows returns an empty cursor, which skips the switch below
                    // but still requests the next contact.
                    if(managerRepContacstMap.size() > 0 ) {
                        Iterator<Map.Entry<String, ManagerRepContact>> iterator = managerRepContacstMap.entrySet().iterator();
                        if(iterator.hasNext()) {
                            final Map.Entry<String, ManagerRepContact> entry = iterator.next();
                            getPhoneNumber(entry.getValue().getProfile().getProfileId());
                            getEmailAddress(entry.getValue().getProfile().getProfileId());
                        }
                    }

                    // Reports are requested only after the maps are in place, since the 360 result
                    // looks up reps in the view map.
                    getWeekReports();
                } else {
                    // With no profile rows only the view map is emptied; the contact map keeps its
                    // previous entries and no report or contact query starts.
                    managerRepViewsMap.clear();
                }
                onProfilesLoaded();
            }

            // For every other token, a cursor with at least one row is routed by token and closed
            // once at the end.
            if (cursor != null && cursor.getCount() > 0) {
                switch (token) {

                    case 140:
                        // Only the first row is read; getWeek already limits the result to one.
                        cursor.moveToFirst();
                        week = Week.fromCursor(cursor);
                        // This second call now finds week set and starts the profile query.
                        getAndShowProfiles(null);
                        break;

                    case 30: {
                        while (cursor.moveToNext()) {
                            LinkedList<PhoneNumber> phones = PhoneNumber.getPhonesFromCursor(cursor);
                            // The first phone's owner id picks the contact; numbers for an id no
                            // longer in the contact map are dropped.
                            String profileId = phones.get(0).getProfileId();
                            ManagerRepContact managerRepContact = managerRepContacstMap.get(profileId);
                            if (managerRepContact != null) {
                                managerRepContact.setPhoneNumbers(phones);
                            }
                        }

                        // The cookie is the profile id this query was started for; the next
                        // contact in map order is requested, and the chain ends after the last
                        // one.
                        final Profile nextProfile = getNextProfile((String)cookie);
                        if(nextProfile != null) {
                            getPhoneNumber(nextProfile.getProfileId());
                        }
                    }
                    break;
                    case 20: {
                        while (cursor.moveToNext()) {
                            LinkedList<EmailAddress> emailsAddress = EmailAddress.getEmailsFromCursor(cursor);
                            String profileId = emailsAddress.get(0).getOwnerId();
                            ManagerRepContact managerRepContact = managerRepContacstMap.get(profileId);
                            if (managerRepContact != null) {
                                managerRepContact.setEmailAddresses(emailsAddress);
                            }
                        }
                        // Same advance as the phone chain, keyed by the email query's own cookie.
                        final Profile nextProfile = getNextProfile((String)cookie);
                        if(nextProfile != null) {
                            getEmailAddress(nextProfile.getProfileId());
                        }
                    }
                    break;

                    case 40:
                    case 200:
                    case 290:
                        // Each grouped row carries an id and a count; rows for ids with no loaded
                        // rep view are skipped, and the matching hook runs once per updated view,
                        // so three matched owners give three calls.
                        while (cursor.moveToNext()) {
                            final String profileId = cursor.getString(PROFILE_ID);
                            final int count = cursor.getInt(COUNT);
                            final ManagerRepView managerRepView = managerRepViewsMap.get(profileId);
                            if(managerRepView != null) {
                                switch (token) {
                                    case 40: {
                                        managerRepView.setNotesCount(count);
                                        onNoteCountLoaded();
                                    }
                                    break;
                                    case 200: {
                                        managerRepView.setNotifCount(count);
                                        onNotifCountLoaded();
                                    }
                                    break;
                                    case 290: {
                                        managerRepView.setMessagesCount(count);
                                        onMessageCountLoaded();
                                    }
                                    break;
                                }
                            }
                        }
                        break;

                    case 360:
                        // Example: reports with demo-short counts 4, 0 and 7 give a sum of 11,
                        // passed to onWeekReportsLoaded.
                        int demoShortSum = 0;
                        while (cursor.moveToNext()) {
                            CollatedActivityReport collatedActivityReport = CollatedActivityReport.fromCursor(cursor, true);
                            ManagerRepView managerRepView = managerRepViewsMap.get(collatedActivityReport.getProfileId());
                            //ManagerRepView should already be there
                            if(managerRepView != null) {
                                managerRepView.setCollatedReport(collatedActivityReport);
                            } else {
                                // A report whose rep is not in the view map is wrapped in a
                                // throwaway view only to read its demo-short count, so it still
                                // adds to the sum but is not stored.
                                managerRepView = new ManagerRepView();
                                managerRepView.setCollatedReport(collatedActivityReport);
                            }
                            demoShortSum += managerRepView.getDemoShort();
                        }
                        onWeekReportsLoaded(demoShortSum);
                        break;
                    case 420:
                        while (cursor.moveToNext()) {
                            PdiPhoneRecord pdiPhoneRecord = PdiPhoneRecord.fromCursor(cursor);
                            String profileId = pdiPhoneRecord.getRepId();
                            ManagerRepView managerRepView = managerRepViewsMap.get(profileId);
                            if (managerRepView != null) {
                                managerRepView.setPdiPhoneRecord(pdiPhoneRecord);
                                // Check-in state comes from whether the record has expired;
                                // records for reps not in the view map are ignored.
                                managerRepView.setCheckedIn(pdiPhoneRecord.isNotExpired());
                            }
                        }
                        onPdiPhoneRecordsLoaded();
                        break;
                }
                cursor.close();
            } else {
                // A null cursor still advances the phone or email chain, as an empty one does; for
                // every other token no rows means no hook is called, so the screen keeps its
                // previous values.
                if (token == 30 || token == 20) {
                    final Profile nextProfile = getNextProfile((String) cookie);
                    if (nextProfile != null) {
                        if (token == 30) {
                            getPhoneNumber(nextProfile.getProfileId());
                        } else {
                            getEmailAddress(nextProfile.getProfileId());
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the profile of the entry after currentProfileId in contact map order. Example: order
     * A, B, C gives C for B and null for C; an id not in the map also gives null.
     */
    private Profile getNextProfile(final String currentProfileId) {
        Profile toReturn = null;
        boolean isNext = false;
        for (Map.Entry<String, ManagerRepContact> entry : managerRepContacstMap.entrySet()) {
            if(isNext) {
                toReturn = entry.getValue().getProfile();
                break;
            }
            if(entry.getValue().getProfile().getProfileId().equals(currentProfileId)) {
                isNext = true;
            }
        }
        return toReturn;
    }
}

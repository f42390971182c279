/*
 * Shows one sales rep's details to a manager and lets the manager edit that rep's flags and tags.
 * The rep's profile id arrives in the launching intent and drives a set of asynchronous content
 * provider queries, each identified by an integer token. The inner handler's completion callbacks
 * fill the views and start dependent queries: the profile load starts the commission title lookup,
 * and the current week starts the report queries. Toggle changes alter the loaded profile and are
 * written back through the base class's sync-aware update, which compares them against a snapshot
 * copy. Tag edits go through inserts and soft-delete updates whose completions reload the tag bar.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NotificationDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.QprDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.db.entity.Tag;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.db.entity.Week;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.model.TagBarItem;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.CustomContentItemView;
import com.velmelix.view.IconWithNewItemsView;
import com.velmelix.view.TagBarView;

import java.util.Locale;

/**
 * Acts as listener for its own clicks, tag bar deletions and the three toggle buttons, so every
 * callback lands in this one instance.
 */
public class RepInfoActivity extends BaseActivity implements View.OnClickListener, TagBarView.OnTagActionListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = RepInfoActivity.class.getSimpleName();
    public static final String KEY_REP_PROFILE_ID = "rep_profile_id";

    /**
     * Profile id of the rep being shown, taken from the KEY_REP_PROFILE_ID extra; it is the
     * selection argument for the profile, tag, message, notification and report queries.
     */
    private String repProfileId = "";

    private static final String TAG_ID = "tag_id";
    private static final String TAG_TEXT = "tag_text";

    /**
     * Cookie passed with the team tag update so the 212 completion can tell it apart from an
     * ordinary tag deletion, which uses the same token with a null cookie.
     */
    private static final String TAG_TEAM_UPDATING = "tag_team_updating";
    public static final String TAG_TEAM = ".Team";

    // request code and query token
    private static final int GET_SEARCHED_TAG_TEXT = 1;
    /**
     * Token for the current-week finalized report count; being a constant lets it serve as a case
     * label in onQueryComplete beside the literal tokens.
     */
    private static final int reportsWeekToken = 3000;

    /**
     * One handler serves every query, insert and update on this screen; it is created on the UI
     * thread in onCreate, so its completion callbacks run there and can touch views directly.
     */
    private AsyncQueryHandler handler;

    private TextView repNumber;
    private TextView repNumberLabel;
    private TextView name;
    private TextView title;
    private TextView careerCpo;
    private TagBarView tagBar;
    private ImageView photoImage;
    private IconWithNewItemsView notesCounter;
    private IconWithNewItemsView messagesCounter;
    private IconWithNewItemsView notificationsCounter;
    private IconWithNewItemsView reportsCounter;
    private CustomContentItemView sampleStatus;

    private ToggleButton basePayToggleButton;
    private ToggleButton activeRepToggleButton;
    private ToggleButton aevaAccessToggleButton;
    private Button checkInBtn;

    /**
     * Working copy edited by the toggles, while oldProfile holds the last saved snapshot so
     * startUpdateWithSync can compare the two; both are replaced when token 300 returns.
     */
    private Profile profile = new Profile();
    private Profile oldProfile = new Profile();

    /**
     * Current week, replaced by token 140; its number filters the weekly report queries and the
     * whole object is passed to the base pay screen.
     */
    private Week week = new Week();

    private int reportsCount = 0;
    /**
     * Finalized, unapproved reports for the rep in the current week, set by token 3000; only
     * whether it is zero is used, to choose the is_finalized extra.
     */
    private int reportsWeekCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rep_info);

        // A null intent leaves repProfileId as the empty string.
        if (getIntent() != null)
            repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);

        // Must exist before getRep and getTags, which post their queries to it.
        handler = new DbHandler(getContentResolver());

        initViews();

        //get rep id and his info
        getRep();

        // get rep tags
        getTags();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These run on every resume, not only on create, so the week-based report counts and
        // unread counters are queried again whenever the screen returns to the foreground.
        getCurrentWeek();
        getNewNotificationCount();
        getNewMessagesCount();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Fetches the newest weekly collated activity report for the loaded profile and the given
     * week, taking the highest _ID with LIMIT 1 appended to the sort order. Token 360 adds its
     * reported CPO to the career CPO. The profile id comes from the field profile, which holds the
     * empty default instance until token 300 completes.
     */
    private void getWeekReport(Week week) {
        handler.startQuery(
                360,
                null,
                CollatedActivityReportDbSchema.CONTENT_URI,
                CollatedActivityReportDbSchema.Query.PROJECTION,
                CollatedActivityReportDbSchema.Columns.PROFILE_ID + " = ? and " + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and " + CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
                new String[]{profile.getProfileId(), CollatedActivityReport.ReportType.WEEK.toString(), String.valueOf(week.getWeek())},
                CollatedActivityReportDbSchema.Columns._ID + " DESC" + " LIMIT 1"
        );
    }

    private void initViews() {
        ((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.rep_info);

        repNumber = (TextView) findViewById(R.id.repNumber);
        repNumberLabel = (TextView) findViewById(R.id.repNumberLabel);
        photoImage = (ImageView) findViewById(R.id.photoImage);
        careerCpo = (TextView) findViewById(R.id.careerCpo);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        tagBar = (TagBarView) findViewById(R.id.tagBar);
        tagBar.hideTitle();

        tagBar.setCustomTagView(R.layout.layout_rep_info_tag_item);
        initTagBar();

        notesCounter = (IconWithNewItemsView) findViewById(R.id.notes);
        messagesCounter = (IconWithNewItemsView) findViewById(R.id.messages);
        notificationsCounter = (IconWithNewItemsView) findViewById(R.id.notifications);
        reportsCounter = (IconWithNewItemsView) findViewById(R.id.reports);
        sampleStatus = (CustomContentItemView) findViewById(R.id.sampleStatus);

        basePayToggleButton = (ToggleButton) findViewById(R.id.basePayToggleButton);
        activeRepToggleButton = (ToggleButton) findViewById(R.id.activeRepToggleButton);
        aevaAccessToggleButton = (ToggleButton) findViewById(R.id.aevaAccessToggleButton);
        checkInBtn = (Button) findViewById(R.id.checkInBtn);
        // Stays disabled until token 300 fills profile, because the check-in click passes
        // profile.getProfileId().
        checkInBtn.setEnabled(false);

        findViewById(R.id.checkInBtn).setOnClickListener(this);
    }

    /**
     * Rebuilds the tag bar to hold only the plus tag, whose id is -1. Token 210 calls this before
     * adding the stored tags, so a reload replaces the shown tags instead of appending to them.
     * The listener is unset while the bar is rebuilt and set again at the end.
     */
    private void initTagBar() {
        String PLUS_TAG_ID = "-1";
        tagBar.setTagActionListener(null);
        tagBar.getTagsLayout().removeAllViews();
        tagBar.addPlusTag(new TagBarItem(PLUS_TAG_ID, getString(R.string.plus_tag)), this);
        tagBar.setTagActionListener(this);
    }

    /**
     * Loads the rep's profile row by a table-qualified column. Completion under token 300 fills
     * the header and toggles, then starts getLevelCommission.
     */
    private void getRep() {
        handler.startQuery(
                300,
                null,
                ProfileDbSchema.CONTENT_URI,
                ProfileDbSchema.Query.PROJECTION,
                Table.PROFILE.getName() + "." + ProfileDbSchema.Columns.PROFILE_ID.getName() + "=?",
                new String[]{repProfileId},
                null);
    }

    /**
     * Looks up the sales level by the profile's title code so its description can become the
     * title; with an empty code no query runs and the title is left unchanged.
     */
    private void getLevelCommission() {
        if (!TextUtils.isEmpty(profile.getSalesLevelCommissionsCode())) {
            handler.startQuery(
                    160,
                    null,
                    SalesLevelCommissionsDbSchema.CONTENT_URI,
                    SalesLevelCommissionsDbSchema.Query.PROJECTION,
                    SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=?",
                    new String[]{profile.getSalesLevelCommissionsCode()},
                    null);
        }
    }

    /**
     * Loads the rep's tags that are not soft-deleted, in the schema's tag sort order; token 210
     * rebuilds the bar from them.
     */
    private void getTags() {
        handler.startQuery(
                210,
                null,
                TagDbSchema.CONTENT_URI,
                TagDbSchema.Query.PROJECTION,
                Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName() + "=0 and " + Table.TAG.getName() + "." + TagDbSchema.Columns.PROFILE_ID.getName() + "=?",
                new String[]{repProfileId},
                TagDbSchema.SORT_ORDER_BY_TAG);
    }

    /**
     * The local profile is the signed-in user's, taken from the application, not the rep's. Its
     * company number selects the row flagged as the current week, and only the first row of the
     * descending sort is kept.
     */
    public void getCurrentWeek() {
        Profile profile = VectorApplication.getInstance().getProfile();
        handler.startQuery(
                140,
                null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND " + WeekDbSchema.Columns.CURRENT_WEEK + "=1",
                new String[]{profile.getCompanyNumber()},
                WeekDbSchema.SORT_ORDER_DESC_LIMIT_1);
    }

    /**
     * Counts the rep's unread messages: read flag 0, not deleted, and addressed to the rep.
     * count(*) yields one row, which token 290 reads.
     */
    private void getNewMessagesCount() {
        handler.startQuery(

                290,
                null,
                MessageDbSchema.CONTENT_URI,
                new String[]{"count(*)"},
                MessageDbSchema.Columns.MESSAGE_READ + "= ? and " + MessageDbSchema.Columns.DELETED + "<> 1 and " + Table.MESSAGE.getName() + "." + MessageDbSchema.Columns.TO_PROFILE_ID + " = ?",
                new String[]{String.valueOf(0), repProfileId},
                null
        );
    }

    /**
     * Counts unread, undeleted notifications meant for the manager role where the rep is either
     * the sender or the profile, so repProfileId is bound twice. The role name is written into the
     * SQL as a quoted literal rather than passed as an argument.
     */
    private void getNewNotificationCount() {
        handler.startQuery(
                200,
                null,
                NotificationDbSchema.CONTENT_URI,
                new String[]{"count(*)"},
                NotificationDbSchema.Columns.NOTIFICATION_READ + "= ? and " + NotificationDbSchema.Columns.RECEIVER_ROLE.getName() + "=\'" + Profile.Role.ROLE_MANAGER.getName() + "\' and " + NotificationDbSchema.Columns.DELETED + "= 0" + " and (" + Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.SENDER_PROFILE_ID + " = ? or " + Table.NOTIFICATION.getName() + "." + NotificationDbSchema.Columns.PROFILE_ID + "= ? )",
                new String[]{String.valueOf(0), repProfileId, repProfileId},
                null
        );
    }

    /**
     * Counts finalized but unapproved reports that owe base pay for the rep, across all weeks. Its
     * completion then starts getReportsWeekCount, so the week count always follows this one.
     */
    private void getNewReportsCount() {
        handler.startQuery(
                350,
                null,
                QprDbSchema.CONTENT_URI,
                new String[]{"count(*)"},
                QprDbSchema.Columns.APPROVED_BY_PROFILE_ID + " IS NULL and " + QprDbSchema.Columns.FINALIZED_AT + "  IS NOT NULL and " + QprDbSchema.Columns.BASE_PAY_OWED + " > 0 and " + QprDbSchema.Columns.PROFILE_ID + "= ? ",
                new String[]{repProfileId},
                null
        );
    }

    /**
     * Same filter as getNewReportsCount without the base pay condition, limited to the current
     * week. It runs only from token 350, which token 140 starts after week is assigned, so
     * week.getWeek() is set by then.
     */
    private void getReportsWeekCount() {
        handler.startQuery(
                reportsWeekToken,
                null,
                QprDbSchema.CONTENT_URI,
                new String[]{"count(*)"},
                QprDbSchema.Columns.APPROVED_BY_PROFILE_ID + " IS NULL and " + QprDbSchema.Columns.FINALIZED_AT + "  IS NOT NULL and " + QprDbSchema.Columns.PROFILE_ID + "= ? AND " + QprDbSchema.Columns.WEEK + " = ?",
                new String[]{repProfileId, week.getWeek().toString()},
                null
        );
    }

    /**
     * Creates a new undeleted tag with a random id for the rep. Automatic tags such as the team
     * tag are inserted locally only, while tags the manager picks go through startInsertWithSync.
     * Both complete under token 211, which reloads the tag bar.
     */
    private void insertTag(String tagText, boolean isAuto) {
        Tag tag = new Tag();
        tag.setRandomUuid();
        tag.setProfileId(repProfileId);
        tag.setDeleted(false);
        tag.setTag(tagText);
        tag.setAutomaticTag(isAuto);

        if (isAuto)
            handler.startInsert(211, null, TagDbSchema.CONTENT_URI, tag.toContentValues());
        else
            startInsertWithSync(handler, tag, 211, TagDbSchema.CONTENT_URI);
    }

    /**
     * Soft-deletes the tag by updating the row matched by tag id, using a fresh Tag with only
     * deleted set as the values, then records a delete for the sync helper. An empty id does
     * nothing.
     */
    private void deleteTag(String tagId) {
        if (!TextUtils.isEmpty(tagId)) {
            Tag tag = new Tag();
            tag.setDeleted(true);

            handler.startUpdate(
                    212,
                    null,
                    TagDbSchema.CONTENT_URI,
                    tag.toContentValues(),
                    Table.TAG.getName() + "." + TagDbSchema.Columns.ID.getName() + "=?",
                    new String[]{tagId});

            getSyncHelper().newDelete(UpdateEntity.getDeletingEntity(tagId, Tag.class.getSimpleName()));
        }
    }

    /**
     * Writes the edited profile with sync, comparing it against oldProfile, then takes a new
     * snapshot so the next toggle is compared against the state just written. The token 302
     * completion forces a sync.
     */
    private void updateProfile() {
        startUpdateWithSync(handler, profile, oldProfile, 302, ProfileDbSchema.CONTENT_URI, ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{repProfileId});
        oldProfile = (Profile) getSyncHelper().cloneObject(profile);
    }


    // view methods

    private void setPhotoFromUrl(String url) {
        // An empty url leaves the current image. The loader's callback may arrive off the UI
        // thread, so the bitmap is set through runOnUiThread.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().LoadBitmap(url, new ImageLoader.OnFetchCompleteListener() {
                @Override
                public void onFetchComplete(final Bitmap result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoImage.setImageBitmap(result);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onTagAdded(TagBarItem tag) {
        // do nothing
    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        // Called when a tag is removed in the bar; the stored row is soft-deleted and the delete
        // is queued for sync.
        deleteTag(tag.getId());
    }

    @Override
    public void onClick(View v) {
        // Each case opens a screen scoped to this rep, passing the rep through intent extras whose
        // keys are written here as string literals.
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
            }
            break;
            case R.id.contactInfo: {
                Intent intent = new Intent(this, RepProfileContactInfoActivity.class);
                intent.putExtra("rep_profile_id", repProfileId);
                intent.putExtra("show_call_button", true);
                startActivity(intent);
            }
            break;
            case R.id.checkInBtn: {
                Intent intent = new Intent(this, WeekViewActivity.class);
                intent.putExtra("rep_profile_id", profile.getProfileId());
                startActivity(intent);
            }
            break;
            case R.id.notesContainer: {
                Intent intent = new Intent(this, NotesActivity.class);
                intent.putExtra("key_id", repProfileId);
                intent.putExtra("key_name", profile.getFullName());
                intent.putExtra("key_type", Profile.class.getSimpleName());
                intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());

                startActivity(intent);
            }
            break;
            case R.id.messagesContainer: {
                Intent intent = new Intent(this, ManagerMessagesActivity.class);
                intent.putExtra("rep_profile_id", repProfileId);
                startActivity(intent);
            }
            break;
            case R.id.notificationContainer: {
                Intent intent = new Intent(this, RepNotificationActivity.class);
                intent.putExtra("user_role", Profile.Role.ROLE_MANAGER.toString());
                intent.putExtra("rep_profile_id", repProfileId);
                startActivity(intent);
            }
            break;
            case R.id.reportsContainer: {
                Intent intent = new Intent(this, BasePayIndividualRepActivity.class);
                intent.putExtra("profile_id", repProfileId);
                intent.putExtra("profile_name", profile.getFullName());
                intent.putExtra("week", week);
                // For example, if token 3000 counted 2 reports the extra is true; a count of 0, or
                // no count yet, gives false.
                if (reportsWeekCount == 0) intent.putExtra("is_finalized", false);
                else
                    intent.putExtra("is_finalized", true);

                intent.putExtra("referral", "repInfo");

                startActivity(intent);
            }
            break;
            case R.id.leadPipeline: {
                Intent intent = new Intent(this, LeadPipelineActivity.class);
                intent.putExtra("rep_profile_id", repProfileId);
                startActivity(intent);
            }
            break;
            case R.id.salesStats: {
                Intent intent = new Intent(this, RepManagerPerformanceActivity.class);
                // Passes the rep role, unlike the notes and notification cases, which pass the
                // manager role.
                intent.putExtra("user_role", Profile.Role.ROLE_REP.toString());
                intent.putExtra("rep_profile_id", repProfileId);
                intent.putExtra("company_number", profile.getCompanyNumber());
                startActivity(intent);
            }
            break;
            case R.id.plusTagButton: {
                Intent intent = new Intent(this, LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_TAG);
                // The chosen tag comes back in onActivityResult under GET_SEARCHED_TAG_TEXT.
                startActivityForResult(intent, GET_SEARCHED_TAG_TEXT);
            }
            break;
        }
    }

    @Override
    protected void saveActivityIntent() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.basePayToggleButton: {
                profile.setBasePayEnabled(isChecked);
            }
            break;

            case R.id.activeRepToggleButton: {
                profile.setActive(isChecked);
                showTeamTag(isChecked);
            }
            break;

            case R.id.aevaAccessToggleButton: {
                // The switch shows access as allowed, so checked means not blocked.
                profile.setLoginBlocked(!isChecked);
            }
            break;
        }
        updateProfile();
    }

    /**
     * Sets the deleted flag on the rep's existing ".Team" tag instead of inserting a new one. When
     * the update matches no row, the 212 completion inserts the tag as automatic; otherwise it
     * reloads the tags. LIKE with no wildcards here matches the text ".Team".
     */
    private void showTeamTag(boolean isShow) {
        Tag tag = new Tag();
        tag.setDeleted(!isShow);
        tag.setAutomaticTag(true);
        tag.setProfileId(repProfileId);
        tag.setTag(TAG_TEAM);

        handler.startUpdate(
                212,
                TAG_TEAM_UPDATING,
                TagDbSchema.CONTENT_URI,
                tag.toContentValues(),
                TagDbSchema.Columns.PROFILE_ID + "=? AND " + TagDbSchema.Columns.TAG + " LIKE ?",
                new String[]{repProfileId, TAG_TEAM});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_SEARCHED_TAG_TEXT: {
                if (resultCode == RESULT_OK && data != null) {
                    String tagId = data.getStringExtra("search_id");
                    String tagText = data.getStringExtra("search_name");

                    // Skips tags already shown by id or text, so picking an existing tag adds no
                    // duplicate row.
                    if (!tagBar.containTag(tagId, tagText))
                        insertTag(tagText, false);
                }
            }
            break;
        }
    }

    /**
     * Handles completions for every token on this screen and reads and writes the activity's
     * fields directly.
     */
    class DbHandler extends AsyncQueryHandler {

        public DbHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 300:
                    // Only the first matching row is used; with no row the header stays empty and
                    // the check-in button stays disabled.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        profile = Profile.fromCursor(cursor);
                        oldProfile = (Profile) getSyncHelper().cloneObject(profile);
                        // set profile image
                        setPhotoFromUrl(profile.getPhotoS3Uri());
                        name.setText(profile.getFullName());
                        // With no rep number, the recruit id and its label are shown instead.
                        repNumberLabel.setText(TextUtils.isEmpty(profile.getRepNumber()) ? getString(R.string.the_recruit_id) : getString(R.string.rep_upper));
                        repNumber.setText(TextUtils.isEmpty(profile.getRepNumber()) ? profile.getRecruitID() : profile.getRepNumber());
                        sampleStatus.setData(getString(R.string.sample_status), profile.getSampleText(), false, false);
                        basePayToggleButton.setChecked(UIUtils.isTrue(profile.getBasePayEnabled()));
                        activeRepToggleButton.setChecked(profile.getActive());
                        aevaAccessToggleButton.setChecked(!profile.getLoginBlocked());
                        // Listeners are attached only after setChecked, so filling in the loaded
                        // states does not call onCheckedChanged and save the profile.
                        basePayToggleButton.setOnCheckedChangeListener(RepInfoActivity.this);
                        activeRepToggleButton.setOnCheckedChangeListener(RepInfoActivity.this);
                        aevaAccessToggleButton.setOnCheckedChangeListener(RepInfoActivity.this);
                        checkInBtn.setEnabled(true);

                        getLevelCommission();
                    }
                    if (cursor != null) cursor.close();
                    break;
                case 160:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        SalesLevelCommissions level = SalesLevelCommissions.fromCursor(cursor);
                        // Locale.US keeps the upper-casing independent of the device language.
                        title.setText(level.getTitleDescription().toUpperCase(Locale.US));
                    }
                    if (cursor != null) cursor.close();
                    break;
                case 200:
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // A count(*) query returns exactly one row, so the cursor is read without
                        // checking its count.
                        notificationsCounter.setItemsCount(cursor.getInt(0));
                        cursor.close();
                    }
                    break;
                case 290:
                    if (cursor != null) {
                        cursor.moveToFirst();
                        messagesCounter.setItemsCount(cursor.getInt(0));
                        cursor.close();
                    }
                    break;

                case 210:
                    // The bar is reset even when no rows come back, so deleting the last tag
                    // leaves only the plus tag.
                    initTagBar();

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            Tag tag = Tag.fromCursor(cursor);
                            tagBar.addTag(new TagBarItem(tag.getId(), tag.getTag()), tag.isAutomaticTag());
                        } while (cursor.moveToNext());
                    }
                    // Forces the tag layout to redraw and measure again after its children change.
                    tagBar.getTagsLayout().invalidate();
                    tagBar.getTagsLayout().requestLayout();
                    if (cursor != null) cursor.close();
                    break;

                case 350:
                    if (cursor != null) {
                        DatabaseUtils.dumpCursorToString(cursor);
                        cursor.moveToFirst();

                        reportsCount = cursor.getInt(0);
                        reportsCounter.setItemsCount(reportsCount);
                        cursor.close();
                    }

                    // Chained here rather than started alongside, so it runs after the total count
                    // and with week already set.
                    getReportsWeekCount();
                    break;

                case reportsWeekToken:
                    if (cursor != null) {
                        DatabaseUtils.dumpCursorToString(cursor);
                        cursor.moveToFirst();

                        reportsWeekCount = cursor.getInt(0);
                        cursor.close();
                    }
                    break;

                case 140:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Both report queries start only when a current week row exists; otherwise
                        // the report counters keep their earlier values.
                        week = Week.fromCursor(cursor);

                        getWeekReport(week);
                        getNewReportsCount();
                    }
                    if (cursor != null) cursor.close();
                    break;

                case 360:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        CollatedActivityReport activityReport = CollatedActivityReport.fromCursor(cursor, true);
                        // Career CPO plus this week's reported CPO, with comma grouping: 12000
                        // plus 500 shows "$12,500".
                        careerCpo.setText(String.format(Locale.US, "$%,d", profile.getCpoCareer().intValue() + activityReport.getCpoReported().intValue()));
                    } else {
                        // Without a weekly report, the career value is shown alone.
                        careerCpo.setText(String.format(Locale.US, "$%,d", profile.getCpoCareer()));
                    }
                    if (cursor != null) cursor.close();
                    break;

            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case 211: {
                    // Reloads the tags so the new one appears with its stored id.
                    getTags();
                }
                break;

            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case 212: {
                    // Only the team tag update has a follow-up; a deleteTag completion under 212
                    // carries a null cookie and does nothing here.
                    if (cookie != null && cookie.equals(TAG_TEAM_UPDATING)) {
                        // Zero rows updated means the rep has no team tag yet, so one is inserted
                        // as an automatic tag.
                        if (result == 0)
                            insertTag(TAG_TEAM, true);
                        else
                            getTags();
                    }
                }
                break;
                case 302: {
                    // Starts a forced sync once the local profile write has finished.
                    getSyncHelper().startSyncForce(RepInfoActivity.this);
                }
                break;

            }
        }
    }
}

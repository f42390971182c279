/*
 * Shows a manager's contact details: the full name and manager number come straight from the
 * application's profile, while the title and the office block arrive through two asynchronous
 * content-provider queries started from onCreate. The inner query handler receives each cursor by
 * token and fills the matching row views. For the office result it also reveals the contact panel,
 * fills the street, city, state and zip rows and appends an office phone row. initViews must run
 * before fillInData, because the query callbacks write into the views looked up there. Clicks open
 * a help dialog about editing or close the screen.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.view.ContactInfoView;
import com.velmelix.view.CustomContentItemView;

import java.util.ArrayList;
import java.util.Locale;

public class ManagerProfileContactInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the application when the activity object is constructed; both queries read its
     * office id and commission code.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    private ImageView btnEdit;

    private CustomContentItemView titleView;
    private CustomContentItemView officeView;
    private CustomContentItemView managerNumberView;
    private CustomContentItemView fullNameView;
    private CustomContentItemView cityView;
    private CustomContentItemView streetView;
    private CustomContentItemView stateView;
    private CustomContentItemView zipView;

    private ContactInfoView contactInfoView;

    private LinearLayout phoneInfoLayout;

    /**
     * Set only when the office query returns a row; setStreetAddress reads it, so that method must
     * not run before then.
     */
    private Office office;

    /**
     * Created in onCreate on the main thread, so its onQueryComplete callbacks run there and may
     * update views directly.
     */
    private ManagerContactInfoQueryHandler handler;

    /**
     * Routes each result by the token given to startQuery: 160 is the commission title lookup, 80
     * the office lookup, and any other token is ignored.
     */
    class ManagerContactInfoQueryHandler extends AsyncQueryHandler {

        public ManagerContactInfoQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {

                // sales level commission query
                case 160:
                    // A null or empty cursor leaves the title row unfilled; when several rows
                    // match, only the first is used.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        SalesLevelCommissions levelComm = SalesLevelCommissions.fromCursor(cursor);
                        titleView.setData(getString(R.string.title).toUpperCase(Locale.US),
                                levelComm.getTitleDescription(), true, false);
                        titleView.showDividerBottom(0);
                    }
                    // Closed whether or not it held rows, because AsyncQueryHandler leaves closing
                    // the cursor to the callback.
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;

                // office query
                case 80:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        office = Office.fromCursor(cursor);
                        officeView.setData(getString(R.string.office).toUpperCase(Locale.US),
                                office.getName(), true, false);

                        // The contact panel is made visible only once an office row exists, since
                        // the address rows filled next read from office.
                        contactInfoView.setVisibility(View.VISIBLE);
                        setStreetAddress();
                        // A fresh row is built in code and appended to phoneInfoLayout, so each
                        // completed office query adds one more phone row.
                        CustomContentItemView item = new CustomContentItemView(
                                ManagerProfileContactInfoActivity.this);
                        item.showDividerTop(0);
                        item.setData(getString(R.string.office_phone), office.getPhoneNumber(),
                                true, false);
                        phoneInfoLayout.addView(item);
                        officeView.showDividerBottom(0);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;

                default:
                    break;
            }

            // The base implementation runs after the rows are filled; by then the cursor has
            // already been closed.
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_contact_info);
        // The handler must exist before fillInData, which starts both queries on it.
        handler = new ManagerContactInfoQueryHandler(getContentResolver());
        initViews();
        fillInData();
    }

    private void initViews() {
        fullNameView = (CustomContentItemView) findViewById(R.id.fullName);
        titleView = (CustomContentItemView) findViewById(R.id.title);
        officeView = (CustomContentItemView) findViewById(R.id.office);
        managerNumberView = (CustomContentItemView) findViewById(R.id.managerNumber);
        streetView = (CustomContentItemView) findViewById(R.id.streetLayout);
        cityView = (CustomContentItemView) findViewById(R.id.cityLayout);
        stateView = (CustomContentItemView) findViewById(R.id.stateLayout);
        zipView = (CustomContentItemView) findViewById(R.id.zipLayout);
        contactInfoView = (ContactInfoView) findViewById(R.id.contactInfo);
        // This activity is the click target for both the contact panel and the edit button;
        // onClick tells them apart by view id.
        contactInfoView.setOnClickListener(this);
        contactInfoView.setPhoneButtonNeeded(false);
        phoneInfoLayout = (LinearLayout) findViewById(R.id.phoneInfoLayout);
        btnEdit = (ImageView) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
    }

    /**
     * Profile fields are drawn at once; the title and office rows follow when their queries
     * finish, in whichever order they complete.
     */
    private void fillInData() {
        fullNameView
                .setData(getString(R.string.full_name), profile.getFullName(), true, false);
        fullNameView.showDividerTop(R.drawable.divider_blue);
        fullNameView.showDividerBottom(0);

        managerNumberView.setData(getString(R.string.manager_number).toUpperCase(Locale.US),
                profile.getRepNumber(), true, false);

        // Top dividers are set here, while the address text itself is filled later by
        // setStreetAddress once the office row arrives.
        streetView.showDividerTop(0);
        cityView.showDividerTop(0);
        stateView.showDividerTop(0);
        zipView.showDividerTop(0);

        getLevelCommission();
        getOffice();
    }

    /**
     * Needs office to be non-null; fills the four address rows from it and closes the block with a
     * bottom divider under zip.
     */
    public void setStreetAddress() {

        streetView.setData(getString(R.string.street_address).toUpperCase(Locale.US),
                office.getStreetAddress(), true, false);
        cityView.setData(getString(R.string.city_upper).toUpperCase(Locale.US), office.getCity(),
                true, false);
        stateView.setData(getString(R.string.state_upper).toUpperCase(Locale.US),
                office.getState(), true, false);
        zipView.setData(getString(R.string.zip_upper).toUpperCase(Locale.US), office.getZip(),
                true, false);

        zipView.showDividerBottom(0);
    }

    private void getLevelCommission() {
        // Without a commission code no query is started and the title row keeps its layout
        // default.
        if (!TextUtils.isEmpty(profile.getSalesLevelCommissionsCode())) {
            handler.startQuery(160, null,
                    SalesLevelCommissionsDbSchema.CONTENT_URI,
                    SalesLevelCommissionsDbSchema.Query.PROJECTION,
                    SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=?",
                    new String[] {
                        profile.getSalesLevelCommissionsCode()
                    }, null);
        }
    }

    private void getOffice() {
        // Looks up the office whose id equals the profile's office id; token 80 sends the result
        // to the office branch.
        handler.startQuery(80, null, OfficeDbSchema.CONTENT_URI,
                OfficeDbSchema.Query.PROJECTION, OfficeDbSchema.Columns.ID + "=?",
                new String[] {
                    profile.getOfficeId()
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit:
                // Two help lines are shown in an info dialog titled with the how-to-edit text.
                final ArrayList<InfoDialogItem> infoDialogItems = new ArrayList<InfoDialogItem>();
                infoDialogItems.add(new InfoDialogItem(R.string.help_edit_contact_info_1));
                infoDialogItems.add(new InfoDialogItem(R.string.help_edit_contact_info_2));

                new DefaultInfoDialog(this, R.drawable.popup_question,
                        getString(R.string.help_how_to_edit), infoDialogItems);
                break;

            // The back button closes the activity.
            case R.id.btnBack:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Overridden with an empty body, so whatever the base class does in this hook is not done for
     * this screen.
     */
    @Override
    protected void saveActivityIntent() {
    }
}

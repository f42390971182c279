/*
 * Live search screen whose queries and tap actions depend on the role passed in the intent.
 * Managers and assistants search active profiles by name with loader 300, and tapping a row opens
 * RepInfoActivity. Reps and trainees search their own leads with loader 100. For them, tapping a
 * row runs a chain of loaders: the lead's demos (110), otherwise its last NotInterested call
 * (121), otherwise the contact itself; each step opens a record screen. The fields searchString
 * and searchId carry the query text and the tapped id into onCreateLoader.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.LiveSearchAdapter;
import com.velmelix.db.CallDbSchema;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Profile;
import com.velmelix.utils.UIUtils;

public class MenuSearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ListView searchList;
    private EditText edtSearch;
    private Button btnDelete;
    private LiveSearchAdapter mAdapter;
    /**
     * Starts empty, so the search call in the first onResume is ignored as blank.
     */
    private String searchString = "";
    private String userRole = "";
    private LinearLayout tooltipLayout;
    private TextView txtVectorConnect;
    /**
     * Id of the tapped row, used as the lead or owner id in the chained loader queries.
     */
    private String searchId = "";
    /**
     * Set when the import screen reports failure or when an import link tap finds no connection;
     * showTooltip consumes it.
     */
    private boolean isSearchFailed = false;
    /**
     * Current user's profile id, refreshed from VectorApplication each time a lead query is built.
     */
    private String profileId = "";

    public static final String KEY_USER_ROLE = "user_role";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_search);
        initViews();

        if(getIntent() != null) {

            // A missing extra leaves userRole null; then no role branch in this class matches, and
            // searching never starts a loader.
            userRole = getIntent().getStringExtra(KEY_USER_ROLE);
            edtSearch.setHint(Profile.Role.ROLE_MANAGER.equals(userRole) ? getString(R.string.search_by_name) : getString(R.string.search));
        }

    }

    private void initViews() {
        tooltipLayout = (LinearLayout) findViewById(R.id.tooltipLayout);
        txtVectorConnect = (TextView) findViewById(R.id.txtCheckVc);
        txtVectorConnect.setPaintFlags(txtVectorConnect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        searchList = (ListView) findViewById(R.id.searchList);
        searchList.setOnItemClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searching on the IME action repeats the last text search, but it also hides the
        // keyboard; returning false leaves the default action handling in place.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                search(textView.getText().toString());
                UIUtils.hideSoftKeyboard(MenuSearchActivity.this, edtSearch);
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches on every edit, so results follow each keystroke.
                search(editable.toString());
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // setText("") triggers afterTextChanged, which ignores blank text; the list is
                // then emptied by setting a null cursor.
                edtSearch.setText("");
                searchString = "";
                setCursorToAdapter(null);

                if(tooltipLayout != null) {
                    tooltipLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    public void search(String searchText) {
        // Blank or whitespace-only text is ignored and leaves the current results. restartLoader
        // discards any earlier run of the same id, so only the newest query delivers.
        if(!TextUtils.isEmpty(searchText.trim())) {
            searchString = searchText.trim();

            if(Profile.Role.ROLE_ASSISTANT.equals(userRole) || Profile.Role.ROLE_MANAGER.equals(userRole)) {
                getSupportLoaderManager().restartLoader(300, null, this);

            } else if(Profile.Role.ROLE_REP.equals(userRole) || Profile.Role.ROLE_TRAINEE.equals(userRole)) {
                getSupportLoaderManager().restartLoader(100, null, this);
            }
        }
    }

    private void setCursorToAdapter(Cursor cursor) {
        if(mAdapter == null) {

            // The adapter is built once, with the manager rep search for managers and assistants,
            // the sales rep search for reps and trainees, and type 0 for anyone else. Later
            // results only swap in a new cursor.
            int adapterType = 0;

            if(Profile.Role.ROLE_ASSISTANT.equals(userRole) || Profile.Role.ROLE_MANAGER.equals(userRole)) {
                adapterType = LiveSearchAdapter.MANAGER_REP_SEARCH;

            } else if(Profile.Role.ROLE_REP.equals(userRole) || Profile.Role.ROLE_TRAINEE.equals(userRole)) {
                adapterType = LiveSearchAdapter.SALES_REP_SEARCH;
            }

            mAdapter = new LiveSearchAdapter(getApplicationContext(), cursor, false, adapterType, R.layout.item_menu_search);
            mAdapter.setSearchString(searchString);

            searchList.setAdapter(mAdapter);
        }else {
            mAdapter.setSearchString(searchString);
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void saveActivityIntent() {
    }

    /**
     * Reps and trainees only see the tooltip layout. For managers and assistants, the import
     * link's listener is set again on each call.
     */
    private void showTooltip() {
        tooltipLayout.setVisibility(View.VISIBLE);

        if(Profile.Role.ROLE_ASSISTANT.equals(userRole) || Profile.Role.ROLE_MANAGER.equals(userRole)) {

            // isSearchFailed hides the import link for one showing only, then resets. It is set
            // after an offline tap or when the import screen returns RESULT_SEARCH_FAIL.
            if(isSearchFailed == false) {
                txtVectorConnect.setVisibility(View.VISIBLE);
            }else {
                txtVectorConnect.setVisibility(View.GONE);
                isSearchFailed = false;
            }

            txtVectorConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Hide the keyboard
                    UIUtils.hideSoftKeyboard(MenuSearchActivity.this, txtVectorConnect);

                    //Check for internet connection
                    if(UIUtils.isOnline(MenuSearchActivity.this)) {
                        Intent i = new Intent(MenuSearchActivity.this, ImportRepActivity.class);
                        i.putExtra("rep_name", searchString);
                        // The outcome comes back through onActivityResult with the SEARCH_REP
                        // request code.
                        startActivityForResult(i, ImportRepActivity.SEARCH_REP);
                    }else {
                        UIUtils.showSimpleToast(MenuSearchActivity.this, R.string.no_internet);
                        isSearchFailed = true;
                        showTooltip();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects each row view's tag to hold the row id as a String.
        searchId = (String) view.getTag();

        if(Profile.Role.ROLE_ASSISTANT.equals(userRole) || Profile.Role.ROLE_MANAGER.equals(userRole)) {
            Intent intent = new Intent(MenuSearchActivity.this, RepInfoActivity.class);
            intent.putExtra("rep_profile_id", searchId);
            startActivity(intent);

        } else if(Profile.Role.ROLE_REP.equals(userRole) || Profile.Role.ROLE_TRAINEE.equals(userRole)) {
            // Starts the rep chain with the demo lookup; onLoadFinished moves to the next step
            // when a step finds nothing.
            getSupportLoaderManager().restartLoader(110, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if(Profile.Role.ROLE_ASSISTANT.equals(userRole) || Profile.Role.ROLE_MANAGER.equals(userRole)) {
            switch (id) {
                case 300:
                    // Prefix match on first name, last name or the two joined by a space, limited
                    // to active profiles. For example "Ann Le%" matches Ann Lee through the joined
                    // form.
                    loader = new CursorLoader(this, ProfileDbSchema.CONTENT_URI, ProfileDbSchema.Query.PROJECTION,
                            "(" + ProfileDbSchema.Columns.NAME + " LIKE ?" + " OR "
                                    + ProfileDbSchema.Columns.LAST_NAME + " LIKE ?" + " OR "
                                    + ProfileDbSchema.Columns.NAME + "|| \' \' ||" + ProfileDbSchema.Columns.LAST_NAME
                                    + " LIKE ? ) AND "
                                    + ProfileDbSchema.Columns.ACTIVE + " = 1",
                            new String[]{searchString + "%", searchString + "%", searchString + "%"}, ProfileDbSchema.SORT_ORDER_NOCASE);
                    break;

                default:
                    break;
            }


        } else if(Profile.Role.ROLE_REP.equals(userRole) || Profile.Role.ROLE_TRAINEE.equals(userRole)) {
            switch (id) {
                // Final step of the rep chain: loads the tapped contact, limited to the current
                // profile's records.
                case LeadDbSchema.Query.TOKEN_GET_CONTACT_QUERY:
                    profileId = VectorApplication.getInstance().getProfile().getProfileId();
                    loader = new CursorLoader(this,
                            LeadDbSchema.CONTENT_URI,
                            LeadDbSchema.Query.PROJECTION,
                            ContactDbSchema.Columns.ID.getName() + "=? AND " + ContactDbSchema.Columns.PROFILE_ID + "=?",
                            new String[]{searchId, profileId},
                            null);

                    break;

                // Demos for the tapped lead, newest first; onLoadFinished uses the first row.
                case 110:
                    loader = new CursorLoader(this,
                            DemoDbSchema.CONTENT_URI,
                            DemoDbSchema.Query.PROJECTION,
                            DemoDbSchema.Columns.LEAD_ID.getName() + "=?",
                            new String[]{searchId},
                            DemoDbSchema.SORT_ORDER_TIME_DESC);
                    break;

                // Calls owned by the tapped lead whose resolution is NotInterested; the table name
                // qualifies the column in the query.
                case 121:
                    loader = new CursorLoader(this,
                            CallDbSchema.CONTENT_URI,
                            CallDbSchema.Query.PROJECTION,
                            CallDbSchema.Columns.OWNERID.getName() + "=? and " + Table.CALL.getName() + "." + CallDbSchema.Columns.RESOLUTION.getName() + " = 'NotInterested'",
                            new String[]{searchId},
                            CallDbSchema.SORT_ORDER_DESC_LIMIT_1);

                    break;

                default:
                    // Lead name search: "Jo" becomes "Jo%" for the name, first name and last name
                    // columns. Rows are kept only when they belong to the current profile, are not
                    // deleted or unprocessed, and do not have the profile's own id.
                    profileId = VectorApplication.getInstance().getProfile().getProfileId();

                    loader = new CursorLoader(this,
                            LeadDbSchema.CONTENT_URI,
                            LeadDbSchema.Query.PROJECTION,
                            "(" + ContactDbSchema.Columns.NAME + " LIKE ?" + " OR " + ContactDbSchema.Columns.FIRST_NAME + " LIKE ?" + " OR "
                                    + ContactDbSchema.Columns.LAST_NAME + " LIKE ?" + " ) AND "
                                    + ContactDbSchema.Columns.ID + "<>? AND "
                                    + ContactDbSchema.Columns.PROFILE_ID + " = ? AND "
                                    + ContactDbSchema.Columns.DELETED + "=0 AND " + ContactDbSchema.Columns.UNPROCESSED + "=0",
                            new String[]{searchString + "%", searchString + "%", searchString + "%", profileId, profileId},
                            ContactDbSchema.SORT_ORDER_NOCASE);

                    break;
            }

        }
        // Null is returned for an id that no branch builds and for a role that no branch covers.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null) {
            switch (loader.getId()) {

                case 110:
                    if(cursor.getCount() > 0) {
                        // Lead id and demo id are read by column index 3 and 1, so they depend on
                        // the order of the demo projection.
                        cursor.moveToFirst();

                        Intent intent = new Intent(MenuSearchActivity.this, MasterCutomerRecordActivity.class);
                        intent.putExtra("lead_id", cursor.getString(3));
                        intent.putExtra("demo_id", cursor.getString(1));
                        startActivity(intent);

                    } else {
                        // No past demo
                        // Find last call was not interested
                        getSupportLoaderManager().restartLoader(121, null, this);

                    }

                    // Each chain step destroys its loader, so its finished cursor is not delivered
                    // again to reopen a screen.
                    getSupportLoaderManager().destroyLoader(loader.getId());
                    break;

                case 121:

                    // With no NotInterested call, the chain falls through to loading the contact
                    // itself.
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        Intent intent = new Intent(MenuSearchActivity.this, MasterCutomerRecordActivity.class);
                        intent.putExtra("lead_id", cursor.getString(3));
                        startActivity(intent);

                    } else {
                        // No call not interested
                        // find source
                        getSupportLoaderManager().restartLoader(LeadDbSchema.Query.TOKEN_GET_CONTACT_QUERY, null, this);

                    }
                    getSupportLoaderManager().destroyLoader(loader.getId());
                    break;

                case LeadDbSchema.Query.TOKEN_GET_CONTACT_QUERY:
                    // Only the first row is read.
                    cursor.moveToFirst();
                    Lead contact = Lead.fromCursor(cursor);

                    Intent i;
                    // A qualified contact with user type 1 opens the master record. Any other
                    // contact opens the source or lead records, with user_is_lead true only for
                    // type 1.
                    if(contact.getQualified() && contact.getUserType() == 1) {
                        i = new Intent(this, MasterCutomerRecordActivity.class);
                        i.putExtra("lead_id", contact.getId());
                    } else {
                        i = new Intent(this, SourceOrLeadRecordsActivity.class);
                        i.putExtra("user_id", contact.getId());
                        i.putExtra("user_is_lead", contact.getUserType() == 1);
                    }
                    startActivity(i);

                    getSupportLoaderManager().destroyLoader(loader.getId());
                    break;

                default:
                    // Search results go to the adapter; an empty result shows the tooltip and any
                    // rows hide it.
                    setCursorToAdapter(cursor);

                    if(cursor.getCount() == 0) {
                        showTooltip();

                    }else {
                        tooltipLayout.setVisibility(View.GONE);
                    }

                    break;
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onResume() {
        // Re-running the last query on resume refreshes the list after returning from another
        // screen, since onActivityResult runs before onResume. For example, a failed import sets
        // isSearchFailed, and an empty repeat search then shows the tooltip without the link once.
        search(searchString);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            case ImportRepActivity.SEARCH_REP:

                // Only the fail result is acted on; any other result leaves the flag unchanged.
                if(resultCode == ImportRepActivity.RESULT_SEARCH_FAIL) {
                    isSearchFailed = true;
                }
                break;
        }
    }

}

/*
 * Lets the user live-search one kind of record chosen by the intent, and returns the picked or
 * newly added record to the caller. The mode sets the title, the hint, which buttons show, and the
 * query that onCreateLoader builds from the trimmed text. Each edit restarts a loader, and its
 * cursor goes to an adapter that is built once and then only has its cursor swapped. When the
 * profile's company number matches a fixed code, zip search instead sends a network operation
 * whose JSON reply is parsed into a MatrixCursor on a background task. Tapping a row always sets
 * an OK result and finishes; Add either returns an existing or new record, or opens the lead
 * screen.
 */
package com.velmelix.aeva;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velmelix.adapter.LiveSearchAdapter;
import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.OccupationDbSchema;
import com.velmelix.db.ProductDbSchema;
import com.velmelix.db.ProductPricingDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.ZipCodeDbSchema;
import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Occupation;
import com.velmelix.db.entity.Product;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.ZipCode;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback, click listener, row listener and network listener, so every
 * callback reads the same searchType and searchString fields.
 */
public class LiveSearchRecordActivity extends BaseActivity implements
        LoaderCallbacks<Cursor>, OnClickListener, OnItemClickListener, NetworkOperationListenerInterface {
    /**
     * Search modes passed under KEY_SEARCH_TYPE; each picks the title, the loader query, the
     * adapter row type and whether the Add button shows.
     */
    public static final int SEARCH_TYPE_SOURCE = 0;
    public static final int SEARCH_TYPE_AREA = 1;
    public static final int SEARCH_TYPE_OCCUPATION = 2;
    public static final int SEARCH_TYPE_PROSPECT = 3;
    public static final int SEARCH_TYPE_ZIP = 4;
    public static final int SEARCH_TYPE_NOTIFICATION = 5;
    public static final int SEARCH_TYPE_MESSAGE = 6;
    public static final int SEARCH_TYPE_NEWS_FEED = 7;
    public static final int SEARCH_TYPE_PROFILE_AND_TAG = 8;
    public static final int SEARCH_TYPE_DEMO_SHORT_LIST = 9;
    public static final int SEARCH_TYPE_TAG = 10;
    public static final int SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST = 11;
    public static final int SEARCH_TYPE_DEMOS_TODAY = 12;
    public static final int SEARCH_TYPE_PRODUCT = 13;

    /**
     * Extra keys used both for the incoming request and for the result this screen sends back.
     */
    public static final String KEY_SEARCH_TYPE = "search_type";
    public static final String KEY_SEARCH_ID = "search_id";
    public static final String KEY_SEARCH_NAME = "search_name";

    private ContentResolver cResolver;
    private EditText edtSearch;
    private Button btnDelete;
    private ImageView leftDivider;
    private ImageView btnAdd;
    private ImageView btnDetails;
    private ListView searchList;

    private LiveSearchAdapter mAdapter;

    private int searchType;
    /**
     * Trimmed text of the last non-blank search; the loader queries and the Add button both read
     * it, and blank input leaves it unchanged.
     */
    private String searchString = "";
    /**
     * Name passed in by the caller, never null after onCreate; the text watcher compares it with
     * the box text to toggle Details and Add.
     */
    private String searchName = "";
    /**
     * Id of the record passed in, used only when Details opens that record.
     */
    private String id;

    public static final String TAG_ZIP_SEARCH = "zip_search";
    boolean isCanada = false;

    /**
     * Latest zip reply parser; a new reply cancels the previous one so only the newest fills the
     * list.
     */
    private ParseZipsAsyncTask parseTask;
    private String demoStartTime;
    private Profile profile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_record);
        if ((getIntent() != null)) {
            searchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, SEARCH_TYPE_SOURCE);
            id = getIntent().getStringExtra(KEY_SEARCH_ID);
            searchName = getIntent().getStringExtra(KEY_SEARCH_NAME);
            // A missing name becomes empty so the equals and isEmpty checks in the text watcher
            // never see null.
            if (searchName == null)
                searchName = "";
            // Only the product search uses this value, as both ends of the pricing date window.
            demoStartTime = getIntent().hasExtra("demoStartTime") ? getIntent().getStringExtra("demoStartTime") : "";
        }
        profile = VectorApplication.getInstance().getProfile();
        // A fixed company number switches zip search from the local table to the web service and
        // turns on network listening.
        if ("00005".equals(profile.getCompanyNumber())) {
            isCanada = true;
        }

        cResolver = getContentResolver();
        // Both init calls need the layout already set; initViews must also run before setHint
        // because it assigns edtSearch.
        initActionBar();
        initViews();
        // Searches that accept both tags and names get a dedicated hint
        edtSearch.setHint(searchType == SEARCH_TYPE_NOTIFICATION || searchType == SEARCH_TYPE_MESSAGE || searchType == SEARCH_TYPE_NEWS_FEED || searchType == SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST || searchType == SEARCH_TYPE_DEMOS_TODAY ? getString(R.string.search_by_tag_and_name) : getString(R.string.search));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the web zip path sends network operations, so the listener is registered just in
        // that case and removed again in onPause.
        if (isCanada) {
            addNetworkOperationListener(this);

        }
    }

    @Override
    protected void onPause() {
        if (isCanada) {
            removeNetworkOperationListener(this);
            if (parseTask != null) {
                // Cancelling a parse that is still running keeps its onPostExecute from filling
                // the list after the screen has paused.
                parseTask.cancel(true);
            }
        }
        UIUtils.hideSoftKeyboard(this, edtSearch);
        super.onPause();
    }

    private void initActionBar() {
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        // Sets the title from the mode; an unknown mode leaves the layout's default text.
        switch (searchType) {
            case SEARCH_TYPE_SOURCE:
                actionBarTitle.setText(R.string.livesearch_source_names);
                break;
            case SEARCH_TYPE_AREA:
                actionBarTitle.setText(R.string.livesearch_area_of_town);
                break;
            case SEARCH_TYPE_OCCUPATION:
                actionBarTitle.setText(R.string.livesearch_occupation);
                break;
            case SEARCH_TYPE_PROSPECT:
                actionBarTitle.setText(R.string.livesearch_lead_names);
                break;
            case SEARCH_TYPE_ZIP:
                actionBarTitle.setText(R.string.livesearch_zip_code);
                break;
            case SEARCH_TYPE_MESSAGE:
                actionBarTitle.setText(R.string.livesearch_message);
                break;
            case SEARCH_TYPE_NOTIFICATION:
                actionBarTitle.setText(R.string.livesearch_notification);
                break;
            case SEARCH_TYPE_NEWS_FEED:
                actionBarTitle.setText(R.string.livesearch_news_feed);
                break;
            case SEARCH_TYPE_PROFILE_AND_TAG:
                actionBarTitle.setText(R.string.livesearch_new_message);
                break;
            case SEARCH_TYPE_DEMO_SHORT_LIST:
                actionBarTitle.setText(R.string.livesearch_demo_short_list);
                break;
            case SEARCH_TYPE_TAG:
                actionBarTitle.setText(R.string.add_a_tag);
                break;
            case SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST:
                actionBarTitle.setText(R.string.pdi_list);
                break;
            case SEARCH_TYPE_DEMOS_TODAY:
                actionBarTitle.setText(R.string.demos_today);
                break;
            case SEARCH_TYPE_PRODUCT:
                actionBarTitle.setText(R.string.title_activity_cpo_calculator);
                break;
            default:
                break;
        }

    }

    private void initViews() {
        leftDivider = (ImageView) findViewById(R.id.leftDivider);
        btnDetails = (ImageView) findViewById(R.id.btnDetails);
        btnAdd = (ImageView) findViewById(R.id.btnAdd);
        // Add and Details start disabled; the text watcher enables them once the input qualifies.
        btnAdd.setEnabled(false);
        btnDetails.setEnabled(false);
        btnDetails.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        searchList = (ListView) findViewById(R.id.searchList);
        searchList.setOnItemClickListener(this);

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        // The prefilled text is set before the text watcher is attached, so it does not start a
        // search by itself; selectAll lets the first keystroke replace it.
        if (!TextUtils.isEmpty(searchName)) {
            edtSearch.setText(searchName);
            edtSearch.selectAll();
        }

        // Only source mode keeps the Details button and its divider, and Details starts enabled
        // only when a name came with the intent.
        if (searchType == SEARCH_TYPE_SOURCE) {
            if (!TextUtils.isEmpty(searchName)) btnDetails.setEnabled(true);
        } else {
            btnDetails.setVisibility(View.GONE);
            leftDivider.setVisibility(View.GONE);
            hideBtnAddIfNeeded();
        }

        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search action runs the same search as typing; returning false
                // lets the default editor action handling go on as well.
                search(v.getText().toString());
                UIUtils.hideSoftKeyboard(LiveSearchRecordActivity.this, edtSearch);
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches at once, so each keystroke restarts the loader or, in web
                // zip mode, sends a new request.
                search(s.toString());

                // Details is enabled only while the text exactly equals the name passed in, which
                // ties it to the record whose id was given; in tag mode the button is already
                // hidden.
                if ((searchType == SEARCH_TYPE_SOURCE ||
                        searchType == SEARCH_TYPE_TAG)
                        && !TextUtils.isEmpty(searchName)
                        && searchName.equals(s.toString())) {
                    btnDetails.setEnabled(true);
                } else {
                    btnDetails.setEnabled(false);
                }

                // In tag mode Add needs the trimmed searchString to be a dot followed by at least
                // one more character, or any text not starting with a dot: "." alone keeps it off,
                // while ".vip" or "vip" turns it on. In every mode the box must also hold
                // non-blank text that differs from the passed name.
                if ((searchType != SEARCH_TYPE_TAG ||
                        ((searchType == SEARCH_TYPE_TAG
                                && (searchString.startsWith(".") && searchString.length() > 1) ||
                                ((!searchString.startsWith(".") && searchString.length() > 0))))) &&
                        !TextUtils.isEmpty(edtSearch.getText().toString().trim()) &&
                        !searchName.equals(s.toString())) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, whose blank path empties the list;
                // searchString is reset here because search leaves it untouched for blank input.
                edtSearch.setText("");
                searchString = "";
                setCursorToAdapter(null);
            }
        });
    }

    /**
     * Hides Add for modes that only pick existing records; area, occupation, prospect and tag keep
     * it, and source mode never calls this.
     */
    private void hideBtnAddIfNeeded() {
        switch (searchType) {
            case SEARCH_TYPE_NOTIFICATION:
            case SEARCH_TYPE_MESSAGE:
            case SEARCH_TYPE_NEWS_FEED:
            case SEARCH_TYPE_ZIP:
            case SEARCH_TYPE_PROFILE_AND_TAG:
            case SEARCH_TYPE_DEMO_SHORT_LIST:
            case SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST:
            case SEARCH_TYPE_DEMOS_TODAY:
            case SEARCH_TYPE_PRODUCT:
                btnAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the trimmed text and restarts the mode's loader, so results for older text are
     * dropped in favour of the latest query. Blank input only empties the list.
     */
    public void search(String str) {
        if (!TextUtils.isEmpty(str.trim())) {
            searchString = str.trim();
            switch (searchType) {
                case SEARCH_TYPE_SOURCE:
                    // Each mode uses its own loader id, but onCreateLoader picks the query from
                    // searchType, not from the id.
                    getSupportLoaderManager().restartLoader(70, null, this);
                    break;
                case SEARCH_TYPE_AREA:
                    getSupportLoaderManager().restartLoader(60, null, this);
                    break;
                case SEARCH_TYPE_OCCUPATION:
                    getSupportLoaderManager().restartLoader(90, null, this);
                    break;
                case SEARCH_TYPE_PROSPECT:
                    getSupportLoaderManager().restartLoader(100, null, this);
                    break;
                case SEARCH_TYPE_ZIP:
                    if (isCanada) {
                        // get data from web for Canada
                        BaseOperation operation = new BaseOperation();
                        operation.setTag(TAG_ZIP_SEARCH);
                        try {
                            // The query text is URL-encoded as UTF-8; the fallback uses the
                            // one-argument encode, which takes the platform default charset.
                            operation.setUrl(WSUrl.ZIP_SEARCH, URLEncoder.encode(searchString, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            operation.setUrl(WSUrl.ZIP_SEARCH, URLEncoder.encode(searchString));
                        }
                        operation.setMethod(BaseOperation.Method.GET);
                        // The reply arrives in onNetworkOperation, where the tag set above
                        // identifies it.
                        sendNetworkOperation(operation);
                    } else {

                        getSupportLoaderManager().restartLoader(150, null, this);
                    }
                    break;
                case SEARCH_TYPE_NOTIFICATION:
                case SEARCH_TYPE_MESSAGE:
                case SEARCH_TYPE_NEWS_FEED:
                case SEARCH_TYPE_PROFILE_AND_TAG:
                case SEARCH_TYPE_DEMO_SHORT_LIST:
                case SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST:
                case SEARCH_TYPE_DEMOS_TODAY:
                    // These modes share one loader because they share the tag-or-profile query.
                    getSupportLoaderManager().restartLoader(300, null, this);
                    break;
                case SEARCH_TYPE_TAG:
                    getSupportLoaderManager().restartLoader(210, null, this);
                    break;
                case SEARCH_TYPE_PRODUCT:
                    getSupportLoaderManager().restartLoader(170, null, this);
                    break;
            }
        } else {
            setCursorToAdapter(null);
        }
    }

    private void setCursorToAdapter(Cursor cursor) {
        // The adapter is built on the first call, even with a null cursor, and its row type and
        // layout are fixed by the mode; later calls only swap the cursor.
        if (mAdapter == null) {
            // map the search type to the adapter's row type
            int type = 0;
            switch (searchType) {
                case SEARCH_TYPE_SOURCE:
                    type = LiveSearchAdapter.SOURCE_NAME_SEARCH;
                    break;
                case SEARCH_TYPE_AREA:
                    type = LiveSearchAdapter.AREA_OF_TOWN_SEARCH;
                    break;
                case SEARCH_TYPE_OCCUPATION:
                    type = LiveSearchAdapter.OCCUPATION_SEARCH;
                    break;
                case SEARCH_TYPE_PROSPECT:
                    type = LiveSearchAdapter.PROSPECT_NAME_SEARCH;
                    break;
                case SEARCH_TYPE_ZIP:
                    type = LiveSearchAdapter.ZIP_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_NOTIFICATION:
                    type = LiveSearchAdapter.NOTIFICATION_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_MESSAGE:
                    type = LiveSearchAdapter.MESSAGE_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_NEWS_FEED:
                    type = LiveSearchAdapter.NEWS_FEED_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_PROFILE_AND_TAG:
                    type = LiveSearchAdapter.PROFILE_AND_TAG_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_DEMO_SHORT_LIST:
                    type = LiveSearchAdapter.DEMO_SHORT_LIST_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_TAG:
                    type = LiveSearchAdapter.TAG_CODE_SEARCH;
                    break;
                case SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST:
                    type = LiveSearchAdapter.PROFILE_AND_TAG_CODE_SEARCH_PDI_LIST;
                    break;
                case SEARCH_TYPE_DEMOS_TODAY:
                    type = LiveSearchAdapter.SEARCH_TYPE_DEMOS_TODAY;
                    break;
                case SEARCH_TYPE_PRODUCT:
                    type = LiveSearchAdapter.PRODUCT_SEARCH;
                    break;
            }

            // Products use their own row layout, and every other mode shares the live search
            // layout.
            if (type == LiveSearchAdapter.PRODUCT_SEARCH)
                mAdapter = new LiveSearchAdapter(getApplicationContext(), cursor,
                        false, type, R.layout.list_item_product_search);
            else
                mAdapter = new LiveSearchAdapter(getApplicationContext(), cursor,
                        false, type, R.layout.list_item_live_search);

            mAdapter.setSearchString(searchString);
            searchList.setAdapter(mAdapter);
        } else {
            mAdapter.setSearchString(searchString);
            // The search string is set before the cursor changes, so the adapter holds the text
            // that produced the new rows.
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.btnDetails:
                // show source details
                if (!TextUtils.isEmpty(id)) {
                    // Opens the passed source's record screen as a source, not a lead; with no id
                    // the tap does nothing.
                    Intent i = new Intent(this, SourceOrLeadRecordsActivity.class);
                    i.putExtra("user_id", id);
                    i.putExtra("user_is_lead", false);
                    startActivity(i);
                }
                break;
            case R.id.btnAdd:
                Intent returnIntent = new Intent();
                Cursor cursor;
                switch (searchType) {
                    case SEARCH_TYPE_SOURCE:
                        // check if this source aready exists
                        cursor = cResolver.query(LeadSourceDbSchema.CONTENT_URI, LeadSourceDbSchema.Query.PROJECTION, "LOWER(" + ContactDbSchema.Columns.NAME + ")=?", new
                                        String[]{searchString.toLowerCase(Locale.US)},
                                null);
                        // A name match that ignores case returns the existing source instead of
                        // creating a duplicate, with column 1 of the projection sent back as the
                        // id.
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            cursor.moveToFirst();
                            returnIntent.putExtra(KEY_SEARCH_ID,
                                    cursor.getString(1));
                            cursor.close();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            // This break only leaves the inner switch; the outer break then ends
                            // the click.
                            break;
                        }
                        if (cursor != null) cursor.close();
                        // create new source
                        LeadSource c = new LeadSource();
                        c.setRandomUuid();
                        c.setName(searchString);
                        c.setContactedByPhone(false);
                        c.setContactedBySms(false);
                        c.setContactedByFacebook(false);
                        c.setContactedByEmail(false);
                        // The name is split at the first space, so "Ann Lee Smith" gives first
                        // name "Ann" and last name "Lee Smith"; with no space the whole text is
                        // the first name and the last name is empty.
                        int spacePos = searchString.indexOf(" ");
                        if (spacePos == -1) {
                            c.setName(searchString);
                            c.setFirstName(searchString);
                            c.setLastName("");
                        } else {
                            c.setFirstName(searchString.substring(0, spacePos));
                            c.setLastName(searchString.substring(spacePos + 1,
                                    searchString.length()));
                        }
                        c.setProfileId(VectorApplication.getInstance()
                                .getProfile().getId());
                        c.setUserType(0);
                        // The new row is inserted locally and then handed to the sync helper's
                        // newCreate, and its generated id goes back to the caller.
                        cResolver.insert(LeadSourceDbSchema.CONTENT_URI,
                                c.toContentValues());
                        getSyncHelper().newCreate(c);
                        returnIntent.putExtra(KEY_SEARCH_ID, c.getId());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                    case SEARCH_TYPE_AREA:
                        // check if this area exists
                        cursor = cResolver.query(AreaOfTownDbSchema.CONTENT_URI,
                                AreaOfTownDbSchema.Query.PROJECTION,
                                "LOWER(" + AreaOfTownDbSchema.Columns.NAME + ")=?",
                                new String[] {searchString.toLowerCase(Locale.US)},
                                AreaOfTownDbSchema.SORT_ORDER);
                        // Same lookup as for sources, against area names, so an existing area is
                        // returned rather than created again.
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            cursor.moveToFirst();
                            returnIntent.putExtra(KEY_SEARCH_ID,
                                    cursor.getString(1));
                            cursor.close();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            break;
                        }
                        if (cursor != null) cursor.close();
                        // create new area of town
                        AreaOfTown area = new AreaOfTown();
                        area.setRandomUuid();
                        area.setName(searchString);
                        area.setProfileId(VectorApplication.getInstance()
                                .getProfile().getProfileId());
                        cResolver.insert(AreaOfTownDbSchema.CONTENT_URI, area.toContentValues());
                        getSyncHelper().newCreate(area);
                        returnIntent.putExtra(KEY_SEARCH_ID, area.getId());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                    case SEARCH_TYPE_OCCUPATION:
                        // check if this occupation aready exists
                        cursor = cResolver.query(OccupationDbSchema.CONTENT_URI,
                                OccupationDbSchema.Query.PROJECTION,
                                "LOWER(" + OccupationDbSchema.Columns.NAME + ")=?",
                                new String[] {searchString.toLowerCase(Locale.US)},
                                OccupationDbSchema.SORT_ORDER);
                        // Reuses an occupation whose name matches when case is ignored; otherwise
                        // it creates one holding only a random id and the name.
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            cursor.moveToFirst();
                            returnIntent.putExtra(KEY_SEARCH_ID,
                                    cursor.getString(1));
                            cursor.close();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            break;
                        }
                        if (cursor != null) cursor.close();
                        // create new occupation
                        Occupation occupation = new Occupation();
                        occupation.setRandomUuid();
                        occupation.setName(searchString);
                        cResolver.insert(OccupationDbSchema.CONTENT_URI, occupation.toContentValues());
                        getSyncHelper().newCreate(occupation);
                        returnIntent.putExtra(KEY_SEARCH_ID, occupation.getId());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                    case SEARCH_TYPE_PROSPECT:
                        // go to the leads create activity
                        Intent intent = new Intent(this, SourceOrLeadRecordsActivity.class);
                        intent.putExtra("user_id", "");
                        intent.putExtra("user_is_lead", true);
                        // No result is set and this screen stays open under the lead screen, which
                        // receives the typed text as the new name.
                        intent.putExtra("qualify_is_mandatory", true);
                        intent.putExtra("new_name", searchString);
                        startActivity(intent);
                        break;
                    case SEARCH_TYPE_TAG:
                        // return the new tag name; automatic tag names are rejected
                        if (("Team".equalsIgnoreCase(searchString)) ||
                                (".Team".equalsIgnoreCase(searchString)) ||
                                ("Fast Start".equalsIgnoreCase(searchString)) ||
                                (".Fast Start".equalsIgnoreCase(searchString))
                                ) {
                            // The check runs before the dot is added, so "team" and ".TEAM" are
                            // both refused and the screen stays open.
                            UIUtils.hideSoftKeyboard(this, edtSearch);
                            UIUtils.showSimpleToast(this, R.string.auto_tag_error, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Tags are returned with a leading dot, so "vip" becomes ".vip"; the id is
                        // empty because nothing is stored here.
                        if (!searchString.startsWith(".")) {
                            searchString = "." + searchString;
                        }
                        returnIntent.putExtra(KEY_SEARCH_NAME, searchString);
                        returnIntent.putExtra(KEY_SEARCH_ID, "");
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader l = null;

        switch (searchType) {
            case SEARCH_TYPE_SOURCE:
                // Source mode lists undeleted contacts of user type 0, or of type 1 with at least
                // one demo row, whose full, first or last name starts with the text. For example,
                // "Jo" finds "John Smith" and first name "Joan" but not "Bjorn".
                l = new CursorLoader(this,
                        ContactDbSchema.CONTENT_URI,
                        LeadSourceDbSchema.Query.PROJECTION, "("
                        + ContactDbSchema.Columns.USER_TYPE
                        + "=0 OR " +
                        "(" + ContactDbSchema.Columns.USER_TYPE
                        + "=1 AND " +
                        "(select count(*) as demosCount from demo where contact.id = demo.leadId) > 0" +
                        "))"
                        + " AND "
                        + "("
                        + ContactDbSchema.Columns.NAME
                        + " LIKE ? OR "
                        + ContactDbSchema.Columns.FIRST_NAME
                        + " LIKE ? OR "
                        + ContactDbSchema.Columns.LAST_NAME + " LIKE ?)"
                        + " AND " + ContactDbSchema.Columns.DELETED + "=0",
                        new String[]{searchString + "%",
                                searchString + "%",
                                searchString + "%"},
                        ContactDbSchema.SORT_ORDER_NOCASE);
                break;
            case SEARCH_TYPE_AREA:
                // Area mode matches the text anywhere in the name, so "ark" finds "Parkside".
                l = new CursorLoader(this, AreaOfTownDbSchema.CONTENT_URI,
                        AreaOfTownDbSchema.Query.PROJECTION,
                        AreaOfTownDbSchema.Columns.NAME + " LIKE ?",
                        new String[]{'%' + searchString + '%'},
                        AreaOfTownDbSchema.SORT_ORDER);
                break;
            case SEARCH_TYPE_OCCUPATION:
                // The GROUP BY on the lowercased name is carried inside the selection text, so
                // names that differ only in case come back as one row.
                l = new CursorLoader(this,
                        OccupationDbSchema.CONTENT_URI,
                        OccupationDbSchema.Query.PROJECTION,
                        OccupationDbSchema.Columns.NAME
                                + " LIKE ? GROUP BY(LOWER(" + OccupationDbSchema.Columns.NAME + "))",
                        new String[]{'%' + searchString + '%'},
                        OccupationDbSchema.SORT_ORDER);
                break;
            case SEARCH_TYPE_PROSPECT:
                // Lists this profile's undeleted, qualified leads whose name contains the text,
                // leaving out any lead that has a demo that has neither occurred nor been
                // canceled.
                l = new CursorLoader(this,
                        LeadDbSchema.CONTENT_URI,
                        LeadDbSchema.Query.PROJECTION,
                        LeadDbSchema.Columns.DELETED + "<>1 AND "
                                + LeadDbSchema.Columns.PROFILE_ID + "=? AND "
                                + LeadDbSchema.Columns.NAME + " LIKE ?"
                                + " AND " + LeadDbSchema.Columns.QUALIFIED
                                + "=? AND " + LeadDbSchema.Columns.ID
                                + " NOT IN (SELECT "
                                + DemoDbSchema.Columns.LEAD_ID
                                + " FROM " + Table.DEMO.getName()
                                + " WHERE( "
                                + DemoDbSchema.Columns.OCCURED
                                + "<>1 AND "
                                + DemoDbSchema.Columns.CANCELED
                                + "<>1"
                                + ") )",
                        new String[]{VectorApplication.getInstance().getProfile()
                                .getProfileId(), '%' + searchString + '%', "1"},
                        LeadDbSchema.SORT_ORDER_NOCASE);
                break;
            case SEARCH_TYPE_DEMOS_TODAY:
            case SEARCH_TYPE_PROFILE_AND_TAG_PDI_LIST:
            case SEARCH_TYPE_NEWS_FEED:
            case SEARCH_TYPE_MESSAGE:
            case SEARCH_TYPE_NOTIFICATION:
            case SEARCH_TYPE_PROFILE_AND_TAG:
            case SEARCH_TYPE_DEMO_SHORT_LIST:
                // a leading dot searches tags, anything else searches profiles
                if (searchString.startsWith(".")) {
                    // The dot stays in the pattern, so ".vi" finds stored tags containing ".vi",
                    // the same dotted form the tag Add path returns; grouping by tag text shows
                    // each tag once.
                    l = new CursorLoader(this, TagDbSchema.CONTENT_URI, TagDbSchema.Query.PROJECTION,
                            TagDbSchema.Columns.TAG + " LIKE ? "
                                    + " AND " + Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED + "=0"
                                    + " GROUP BY " + Table.TAG.getName() + "." + TagDbSchema.Columns.TAG,
                            new String[]{'%' + searchString + '%'},
                            TagDbSchema.SORT_ORDER_BY_TAG);
                } else {
                    String where;
                    String[] whereArgs;

                    // With a space, the first word must equal the NAME column exactly and the
                    // second is a LAST_NAME prefix, so "Ann Le" finds Ann Lee but not Anna Lee,
                    // and any third word is ignored. Without a space, the text is a prefix of
                    // either column.
                    if (searchString.contains(" ")) {
                        String[] nameArray = searchString.split(" ");
                        String firstName = nameArray[0];
                        String lastName = nameArray[1];

                        where = ProfileDbSchema.Columns.NAME + " = ? AND " + ProfileDbSchema.Columns.LAST_NAME + " LIKE ?";
                        whereArgs = new String[]{firstName, lastName + "%"};
                    } else {
                        where = ProfileDbSchema.Columns.NAME + " LIKE ?" + " or " + ProfileDbSchema.Columns.LAST_NAME + " LIKE ?";
                        whereArgs = new String[]{searchString + "%", searchString + "%"};
                    }

                    // Only active profiles in the four listed roles are searched; the roles go
                    // into the SQL as quoted literals, not as arguments.
                    String profileRoles = "'" + Profile.Role.ROLE_TRAINEE + "','" + Profile.Role.ROLE_REP + "','" + Profile.Role.ROLE_ASSISTANT + "','" + Profile.Role.ROLE_MANAGER + "'";

                    l = new CursorLoader(this,
                            ProfileDbSchema.CONTENT_URI,
                            ProfileDbSchema.Query.PROJECTION,
                            ProfileDbSchema.Columns.ROLE + " IN (" + profileRoles + ") AND "
                                    + ProfileDbSchema.Columns.ACTIVE + "=1 AND" + " (" + where + ")",
                            whereArgs,
                            ProfileDbSchema.SORT_ORDER_NOCASE);
                }
                break;
            case SEARCH_TYPE_TAG:
                // Tag mode lists undeleted, non-automatic tags that contain the text, each tag
                // text once.
                l = new CursorLoader(this, TagDbSchema.CONTENT_URI, TagDbSchema.Query.PROJECTION,
                        Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED + "=0" +
                                " AND " + Table.TAG.getName() + "." + TagDbSchema.Columns.AUTOMATIC_TAG + "=0" +
                                " AND " + Table.TAG.getName() + "." + TagDbSchema.Columns.TAG + " LIKE ? " +
                                " GROUP BY " + Table.TAG.getName() + "." + TagDbSchema.Columns.TAG,
                        new String[]{'%' + searchString + '%'},
                        TagDbSchema.SORT_ORDER_BY_TAG
                );
                break;
            case SEARCH_TYPE_ZIP:
                // Zip codes match by prefix, and the LIMIT appended to the sort order caps the
                // list at 20 rows.
                l = new CursorLoader(this,
                        ZipCodeDbSchema.CONTENT_URI,
                        ZipCodeDbSchema.Query.PROJECTION,
                        ZipCodeDbSchema.Columns.ZIP_CODE + " LIKE ?", new String[]{searchString + "%"}, ZipCodeDbSchema.SORT_ORDER_NOCASE + " LIMIT 20 "
                );
                break;
            case SEARCH_TYPE_PRODUCT:
                // Products match by number prefix and by the profile's company. Each needs a
                // pricing row whose start is at or before demoStartTime, whose end is at or after
                // it, and whose point value is at most zero. Grouping by number without case gives
                // one row per product, and because the ordering is written into the selection, the
                // sort argument is null.
                l = new CursorLoader(this,
                        ProductDbSchema.FULL_PRODUCT_URI,
                        ProductDbSchema.Query.PROJECTION_FULL,
                        ProductDbSchema.Columns.PRODUCT_NUMBER + " LIKE ? AND " +
                                ProductPricingDbSchema.Columns.EFFECTIVE_START_DATE.getName() + "<=? AND " +
                                ProductPricingDbSchema.Columns.EFFECTIVE_END_DATE.getName() + ">=? AND " +
                                ProductPricingDbSchema.Columns.POINT_VALUE.getName() + " <= 0 AND " +
                                ProductDbSchema.Columns.COMPANY_NUMBER.getName() + "=? GROUP BY product.productNumber COLLATE NOCASE ORDER BY product.productNumber",
                        new String[]{searchString + "%", demoStartTime, demoStartTime, profile.getCompanyNumber()}, null
                );
                break;
        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, leaving the previous rows on screen.
        if (cursor != null) {
            setCursorToAdapter(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row view carries the record id as its tag and an optional name under search_name;
        // both go into the result, which is set before any local write or finish.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_SEARCH_ID, (String) view.getTag());
        String searchName = (String) view.getTag(R.id.search_name);
        if (!TextUtils.isEmpty(searchName)) {
            returnIntent.putExtra(KEY_SEARCH_NAME, searchName);
        }
        setResult(RESULT_OK, returnIntent);
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (isCanada && searchType == SEARCH_TYPE_ZIP) {
            // store the zip code received from the web locally
            ZipCode zipcode = ZipCode.fromCursor(cursor);
            mAdapter.getItem(position);
            cResolver.insert(ZipCodeDbSchema.CONTENT_URI, zipcode.toContentValues());
        }

        // Product picks also return the number and description read from the tapped row.
        if (searchType == SEARCH_TYPE_PRODUCT) {
            Product product = Product.fromCursor(cursor);
            returnIntent.putExtra("ProductNumber", product.getProductNumber());
            returnIntent.putExtra("ItemDescription", product.getItemDescription());
        }
        finish();
    }

    @Override
    protected void saveActivityIntent() {
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // Any reply other than 200 shows the zip error dialog, whatever the operation's tag.
        if (operation.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
            // A reply is parsed only if it is the zip search and the box still holds text, so a
            // reply that arrives after clearing does not refill the list.
            if (TAG_ZIP_SEARCH.equals(operation.getTag()) && !TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                // Any earlier parse is cancelled before the new one starts, so only the newest
                // reply reaches the list.
                if (parseTask == null) {
                    parseTask = new ParseZipsAsyncTask(operation.getResponseString());
                    parseTask.execute();
                } else {
                    parseTask.cancel(true);
                    parseTask = new ParseZipsAsyncTask(operation.getResponseString());
                    parseTask.execute();
                }
            }
        } else {
            new ErrorDialog(this, Html.fromHtml(getString(R.string.cant_get_zip)));
        }
    }

    /**
     * Parses the zip reply off the main thread into a MatrixCursor shaped like the local zip
     * query, then hands it to the adapter on the main thread.
     */
    class ParseZipsAsyncTask extends AsyncTask<Void, Void, MatrixCursor> {
        private String resp;

        public ParseZipsAsyncTask(String response) {
            resp = response;
        }

        /**
         * Reads a loose boolean: null, empty, "0", and "null" or "false" in any case are false;
         * anything else, such as "1" or "yes", is true.
         */
        private Boolean stringToBoolean(String stringBoolean) {
            return !(stringBoolean == null || stringBoolean.toLowerCase().equals("null") || stringBoolean.equals("") || stringBoolean.equals("0") || stringBoolean.toLowerCase().equals("false"));
        }

        @Override
        protected MatrixCursor doInBackground(Void... params) {

            String[] projection = ZipCodeDbSchema.Query.PROJECTION;
            projection[0] = "_id";
            MatrixCursor cursor = new MatrixCursor(projection);
            try {

                JSONArray array = new JSONArray(resp);

                // Each JSON object becomes one row whose positions follow the projection order: a
                // running number from 1, the id, daylight saving as 1 or 0, a fixed 0, then zip,
                // city, province and time zone.
                for (int i = 0; i < array.length(); i++) {
                    Object[] values = new Object[ZipCodeDbSchema.Query.PROJECTION.length];
                    JSONObject zipCode = array.getJSONObject(i);
                    values[0] = i + 1;
                    values[1] = zipCode.getString(ZipCodeDbSchema.Columns.ID.getName());
                    Boolean dayLightSaving = stringToBoolean(zipCode.getString(ZipCodeDbSchema.Columns.DAYLIGHT_SAVING.getName()));
                    values[2] = dayLightSaving == null ? 0 : dayLightSaving ? 1 : 0;
                    values[3] = 0;
                    values[4] = zipCode.getString(ZipCodeDbSchema.Columns.ZIP_CODE.getName());
                    values[5] = zipCode.getString(ZipCodeDbSchema.Columns.CITY.getName());
                    values[6] = zipCode.getString(ZipCodeDbSchema.Columns.PROVINCE.getName());
                    values[7] = zipCode.getString(ZipCodeDbSchema.Columns.TIME_ZONE.getName());
                    cursor.addRow(values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(MatrixCursor result) {
            // Runs only when the task was not cancelled, so a cancelled parse never replaces the
            // list.
            setCursorToAdapter(result);
            super.onPostExecute(result);
        }
    }
}

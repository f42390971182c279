/*
 * Shows a searchable list of lead sources or leads to merge into the entity named in the intent,
 * and returns the ids the user ticks. The list type from the intent selects one of two loader ids.
 * onCreateLoader builds a contact query from that id, the ignore list and the current search text,
 * and onLoadFinished passes the cursor to one adapter, created on the first load. Each edit of the
 * search box restarts the loader so the query is rebuilt. The adapter reports selection counts,
 * which enable the merge button, and its entity listener opens the records screen for a chosen id.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.SelectEntitiesAdapter;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;

import java.util.ArrayList;

public class SelectEntitiesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, SelectEntitiesAdapter.ItemSelectListener {

    public final static String KEY_LIST_TYPE = "listType";
    public final static String KEY_FROM_ENTITY_NAME = "fromEntityName";
    public final static String KEY_IGNORE_ITEMS = "ignoreItems";
    public static final String KEY_SELECTED_IDS = "selectedIds";
    /**
     * Only these two list types load anything; any other value leaves the list empty.
     */
    public final static int LIST_TYPE_MERGE_SOURCE = 0;
    public final static int LIST_TYPE_MERGE_LEAD = 1;
    /**
     * Result code returned with the selected ids; it has the same value as
     * Activity.RESULT_FIRST_USER.
     */
    public final static int RESULT_MERGE = 1;


    /**
     * Kept so the anonymous listener and the loader can use the activity as their context.
     */
    private SelectEntitiesActivity activity;
    private SelectEntitiesAdapter mAdapter;
    private int listType = 0;
    private String[] ignoreItems = null;
    private String searchText = "";
    private String fromEntityName = "";
    /**
     * After the first init, later calls must restart the loader so onCreateLoader runs again with
     * the new search text.
     */
    private boolean loaderInitialized = false;
    private EditText searchEditText = null;
    private ListView listItems;
    private TextView actionBarTitle;
    private ImageView btnMerge;
    private ImageView btnCancel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_select_entities);

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        listItems = (ListView) findViewById(R.id.listItems);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        btnMerge = (ImageView) findViewById(R.id.btnMerge);
        // Stays disabled until the adapter reports at least one selected item.
        btnMerge.setEnabled(false);
        btnMerge.setOnClickListener(this);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }

                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable etext) {
                                                      // Each edit reloads the list; the loader reads the
                                                      // box's current text itself, so the Editable passed
                                                      // in is not used.
                                                      loadItems();
                                                  }
                                              }
        );

        // Assigned before the first load because onLoadFinished hands this listener to the adapter
        // when it creates it.
        recordOpenListener = new SelectEntitiesAdapter.EntityListener() {
            @Override
            public void onEntitySelected(String leadId, boolean isLead) {
                Intent i = new Intent(activity, SourceOrLeadRecordsActivity.class);
                i.putExtra("user_id", leadId);
                i.putExtra("user_is_lead", isLead);
                startActivity(i);
            }
        };

        if (getIntent() != null) {
            // A missing extra gives 0, which is the lead source list.
            listType = getIntent().getIntExtra(KEY_LIST_TYPE, 0);
            ignoreItems = getIntent().getStringArrayExtra(KEY_IGNORE_ITEMS);
            fromEntityName = getIntent().getStringExtra(KEY_FROM_ENTITY_NAME);
        }

        loadItems();
        setActionBarTitle();
    }

    private void setActionBarTitle() {
        if (listType == LIST_TYPE_MERGE_SOURCE || listType == LIST_TYPE_MERGE_LEAD) {
            // Both merge types use the same title, with the source entity's name formatted into
            // it.
            actionBarTitle.setText(getString(R.string.merge_contact_title, fromEntityName));
        }
    }

    private SelectEntitiesAdapter.EntityListener recordOpenListener;

    // Loader 75 lists lead sources, loader 108 lists leads
    private void loadItems() {

            // initLoader would reuse an existing loader and its old query, so later calls restart
            // instead to rebuild the selection with the latest text.
            if (loaderInitialized) {
                if (listType == LIST_TYPE_MERGE_SOURCE) {
                    getSupportLoaderManager().restartLoader(LeadSourceDbSchema.Query.SOURCE_TOKEN_QUERY, null, this);
                }
                else if (listType == LIST_TYPE_MERGE_LEAD) {
                    getSupportLoaderManager().restartLoader(LeadDbSchema.Query.TOKEN_LEADS_TO_MERGE, null, this);
                }
            } else {
                if (listType == LIST_TYPE_MERGE_SOURCE) {
                    getSupportLoaderManager().initLoader(LeadSourceDbSchema.Query.SOURCE_TOKEN_QUERY, null, this);
                }
                else if (listType == LIST_TYPE_MERGE_LEAD) {
                    getSupportLoaderManager().initLoader(LeadDbSchema.Query.TOKEN_LEADS_TO_MERGE, null, this);
                }
                // Set even when the list type matches neither branch, so later calls take the
                // restart path.
                loaderInitialized = true;
            }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnMerge:

                Intent returnIntent = new Intent();

                ArrayList<String> selectedIdsStrings = new ArrayList<String>();

                // Copies the adapter's selected ids into an ArrayList for the extra; with nothing
                // selected the list is sent empty.
                if (mAdapter.getSelectedIds().size() > 0) {
                    for (String idString : mAdapter.getSelectedIds()) {
                        selectedIdsStrings.add(idString);
                    }
                }

                returnIntent.putStringArrayListExtra(KEY_SELECTED_IDS, selectedIdsStrings);
                setResult(RESULT_MERGE, returnIntent);
                finish();

                break;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both loader ids share one query; the id decides only the user type argument and the
        // projection.
        switch (id) {

            case LeadSourceDbSchema.Query.SOURCE_TOKEN_QUERY:
            case LeadDbSchema.Query.TOKEN_LEADS_TO_MERGE:

                if (listType == LIST_TYPE_MERGE_SOURCE || listType == LIST_TYPE_MERGE_LEAD) {
                    // Excludes rows flagged deleted or qualified, each compared against "1".
                    String where = ContactDbSchema.Columns.DELETED
                            + " <> ? AND " + ContactDbSchema.Columns.QUALIFIED + " <> ?";
                    ArrayList<String> whereData = new ArrayList<>();
                    whereData.add("1");
                    whereData.add("1");

                    String userType;
                    where += " AND " + ContactDbSchema.Columns.USER_TYPE + " = ?";

                    String[] PROJECTIONS;
                    // Leads use user type "1" and sources "0". For example, the lead loader with
                    // no ignored ids and search "an" gives the args ["1", "1", "1", "%an%"].
                    if(id == LeadDbSchema.Query.TOKEN_LEADS_TO_MERGE){
                        userType = Integer.toString(1);
                        whereData.add(userType);
                        PROJECTIONS = LeadDbSchema.Query.PROJECTION;
                    }else{
                        userType = Integer.toString(0);
                        whereData.add(userType);
                        PROJECTIONS = LeadSourceDbSchema.Query.PROJECTION;
                    }

                    if (ignoreItems != null) {

                        // Adds one "<> ?" clause per ignored id, so two ignored ids add two
                        // clauses and two arguments in the same order.
                        for (String idItem : ignoreItems) {
                            where += " AND " + ContactDbSchema.Columns.ID + "<> ?";
                            whereData.add(idItem);
                        }
                    }

                    // Read from the box at load time, and also stored for onLoadFinished to pass
                    // to the adapter.
                    searchText = searchEditText.getEditableText().toString();

                    if (searchText != null && !searchText.equals("")) {
                        where += " AND " + ContactDbSchema.Columns.NAME + " LIKE ?";
                        // Wrapped in wildcards on both sides for a substring match; any % or _ the
                        // user types also acts as a wildcard.
                        whereData.add("%" + searchText + "%");
                    }

                    String arr[] = null;
                    // whereData always holds at least the three fixed arguments, so the array is
                    // always built.
                    if (whereData.size() > 0) {
                        arr = new String[whereData.size()];
                        arr = whereData.toArray(arr);
                    }

                    return new CursorLoader(activity,
                            ContactDbSchema.CONTENT_URI,
                            PROJECTIONS,
                            where,
                            arr,
                            ContactDbSchema.SORT_ORDER);
                }

        }
        // Reached for unknown loader ids or list types; no loader is created then.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {

            switch (loader.getId()) {
                case LeadSourceDbSchema.Query.SOURCE_TOKEN_QUERY:
                case LeadDbSchema.Query.TOKEN_LEADS_TO_MERGE:
                    // Later loads reuse the adapter and only swap in the new cursor and search
                    // string.
                    if (mAdapter != null) {
                        mAdapter.setSearchString(searchText);
                        mAdapter.changeCursor(data);
                    } else {
                        mAdapter = new SelectEntitiesAdapter(activity.getApplicationContext(), data, false);
                        // The list type is set on the adapter's public field before the adapter is
                        // attached to the list.
                        mAdapter.listType = listType;
                        mAdapter.setSearchString(searchText);
                        mAdapter.setListenerOpenRecord(recordOpenListener);
                        mAdapter.setItemSelectListener(this);
                        listItems.setAdapter(mAdapter);

                    }
                    break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's cursor so it holds no reference to the data the loader is
            // releasing.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemSelect(int itemsCount) {

        // The merge button is enabled only when at least one item is selected.
        if (itemsCount > 0) {
            btnMerge.setEnabled(true);
        } else {
            btnMerge.setEnabled(false);
        }

    }
}

/*
 * Shows the user's stored recruits in a selectable list, lets them merge or delete rows in an edit
 * mode with an undo bar, and submits the selected recruits to a web service. A cursor loader
 * queries the recruit table for rows that are not deleted, temp-deleted or hidden. On each load,
 * rows that match an already-submitted record are flagged hidden and the loader is restarted.
 * Merge, delete, undo and apply run on an AsyncTask through the store and database helpers.
 * Submitting posts records numbered from 1 in selection order, and the network callback maps
 * failed record numbers back to the cached selection to show a confirmation or send feedback.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmelix.adapter.RecruitListAdapter;
import com.velmelix.adapter.SourceOrLeadAdapter;
import com.velmelix.aeva.recruiting.ConfirmationActivity;
import com.velmelix.aeva.recruiting.EditContactsActivity;
import com.velmelix.aeva.recruiting.RecruitListFragment;
import com.velmelix.aeva.recruiting.entity.PersonalRecruit;
import com.velmelix.aeva.recruiting.entity.PersonalRecruitsRequest;
import com.velmelix.aeva.recruiting.entity.PersonalRecruitsResponse;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.aeva.recruiting.entity.RecruitNetworkEntity;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.PersonalRecruitsSubmittedDbSchema;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.entity.PersonalRecruitsSubmitted;
import com.velmelix.db.entity.Recruit;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.dialog.FailedContactsDialog;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user merge or delete personal recruits and submit the selected ones.
 */
public class MergePersonalRecruitFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, NetworkOperationListenerInterface, CompoundButton.OnCheckedChangeListener, OnMainActivityResultReceivable {

    private static final String TAG = MergePersonalRecruitFragment.class.getSimpleName();

    private ContentResolver cResolver;
    private ViewGroup view;
    private ListView sourceToLeadListView;
    private RecruitListAdapter mAdapter;
    private ImageView btnMenuLogo, btnSortDone,
            btnDelete, btnMerge, btnEdit;
    private LinearLayout buttonsLayout;
    private CancelableProgressDialog progressDialog;
    private BaseActivity activity;
    private TextView actionBarTitle;
    private Button btnSubmit;
    /**
     * Read from the fragment arguments in onCreateView. It supplies the recruit id, the last-name
     * letters, the relationship labels and the can-send-emails flag for every request.
     * sendRecruits does nothing while it is null.
     */
    private RecruitGetDataResponse recruitData;

    /**
     * The last parsed reply from the process-data call. The failed-contacts dialog,
     * showConfirmation, getErrorFeedback and the feedback result all read its contactsWithErrors,
     * so it must be set before any of them runs.
     */
    private PersonalRecruitsResponse recruitsResponse;

    /** Contains the id of items selected */
    private LinkedHashSet<String> personRecruitSelectedPos;

    private CheckBox selectAllCheckBox;
    private ImageView selectAllCheckBoxDivider;
    private LinearLayout undoLayout;
    private TextView txtItemCount, txtUndo, txtMergedOrDeleted;
    private DatabaseHelper dbHelper;

    private StoreRecordsHelper storeHelper;
    /**
     * Recruit id string last handed to the edit activity; "-1" until an edit is started.
     */
    private String lastEditPosition = "-1";
    /**
     * Makes the first non-empty load select every row. It is cleared afterwards so later reloads
     * keep the user's selection.
     */
    private Boolean firstLoad = true;
    /**
     * Cache filled by getSelectedRecruits. sendRecruits clears it before building a request, so
     * between a submission and its reply it holds the submitted recruits in record-number order.
     */
    ArrayList<Recruit> selectedRecruits;

    /** Constant indicating the delete operation */
    public static final int OPERATION_DELETE = 1;
    /** Constant indicating the merge operation */
    public static final int OPERATION_MERGE = 2;
    /** Constant indicating the undo of merge or delete operation */
    public static final int OPERATION_UNDO = 3;
    /** Constant indicating the apply of pending delete or merge entries */
    public static final int OPERATION_APPLY = 4;
    /** Constant indicating the apply-and-fill operation */
    public static final int OPERATION_APPLY_AND_FILL = 5;
    /** Key to access the recruit data passed in the arguments */
    public static final String KEY_RECRUIT_DATA = "key_recruit_data";

    /** Request code for EditContactsActivity */
    public static final int EDIT_RECRUIT_CODE = 303;

    /** Request code for FeedbackActivity */
    public static final int SEND_FEEDBACK = 304;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedRecruits = new ArrayList<Recruit>();
        // Created before onCreateView so that the adapter built in onLoadFinished can be given
        // this same set. Being a LinkedHashSet, it keeps ids in the order they were added.
        personRecruitSelectedPos = new LinkedHashSet<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_merge_personal_recruit, null);
        view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
        // The arguments must carry a RecruitGetDataResponse under KEY_RECRUIT_DATA; a missing
        // value leaves recruitData null, and submission is then skipped.
        recruitData = (RecruitGetDataResponse) getArguments().getSerializable(KEY_RECRUIT_DATA);
        // activity is assigned in onAttach, which runs before onCreateView, so it can be used
        // here.
        dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
        cResolver = activity.getContentResolver();
        storeHelper = new StoreRecordsHelper(cResolver);
        initViews();
        // restartLoader starts a fresh query for this view, and its result reaches onLoadFinished,
        // which builds the adapter.
        activity.getSupportLoaderManager().restartLoader(0, null, this);
        btnSubmit = ((Button) view.findViewById(R.id.btnSubmit));
        btnSubmit.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.selectAllCheckBox);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        selectAllCheckBoxDivider = (ImageView) view.findViewById(R.id.selectAllCheckBoxDivider);
        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Registering as a network listener lets onNetworkOperation receive the submission
            // reply; onDestroy removes it. A host that is not a BaseActivity is only logged here.
            this.activity = (BaseActivity) getActivity();
            this.activity.addNetworkOperationListener(this);
        } catch (ClassCastException e) {
            L.e(TAG, "Parent activity need to extend BaseActivity");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        activity.removeNetworkOperationListener(this);
        super.onDestroy();
    }

    /**
     * Binds the action-bar, navigation-bar and undo-bar widgets and routes their clicks to
     * onClick. It needs view to be inflated first.
     */
    private void initViews() {
        actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.title_merge_personal_recruit);
        sourceToLeadListView = (ListView) view.findViewById(R.id.listSourceToLead);
        btnMenuLogo = (ImageView) view.findViewById(R.id.btnSlidingMenu);
        btnSortDone = (ImageView) view.findViewById(R.id.btnSortDone);
        btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
        btnMerge = (ImageView) view.findViewById(R.id.btnMerge);
        btnEdit = (ImageView) view.findViewById(R.id.btnEdit);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.navBar);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnMerge.setOnClickListener(this);
        btnSortDone.setOnClickListener(this);
        undoLayout = (LinearLayout) view.findViewById(R.id.undoLayout);
        txtItemCount = (TextView) view.findViewById(R.id.txtItemsCount);
        txtUndo = (TextView) view.findViewById(R.id.txtUndo);
        txtMergedOrDeleted = (TextView) view.findViewById(R.id.txtMergeOrDelete);

        view.findViewById(R.id.actionBar).setOnClickListener(this);
        view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
        actionBarTitle.setOnClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String profileId = null;
        if(VectorApplication.getInstance().getProfile().getId() != null) {
            profileId = VectorApplication.getInstance().getProfile().getId();
        }
        // Each flag must differ from "1". Under SQL comparison rules, a NULL flag makes the test
        // unknown, so such rows are excluded as well.
        return new CursorLoader(activity, // context
                RecruitDbSchema.CONTENT_URI, // Table to query
                RecruitDbSchema.Query.PROJECTION, // Projection to return
                RecruitDbSchema.Columns.DELETED + "<>? AND " + RecruitDbSchema.Columns.TEMP_DELETED + "<>? AND " +  RecruitDbSchema.Columns.HIDDEN + "<>? ", // Selection
                new String[]{"1", "1", "1"}, // skip deleted, temp deleted and hidden records
                RecruitDbSchema.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // For each loaded recruit, scans every submitted-record row; any match flags the recruit
        // hidden. If a row was hidden, the loader restarts and this method runs again on a query
        // that excludes it. The adapter is rebuilt on every non-empty load and shares
        // personRecruitSelectedPos with the fragment. An empty or null result only swaps the
        // cursor into an existing adapter.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            // The submitted table is read once per load, with every column and row, and then
            // reused for all recruits.
            Cursor cursorPersonalSubmitted = VectorApplication.getInstance().getContentResolver().query(PersonalRecruitsSubmittedDbSchema.CONTENT_URI, null, null, null, null);
            Boolean anyRecordUpdated = false;
            do {
                Recruit recruit = Recruit.fromCursor(cursor);
                Boolean alreadyImported = false;

                // Rewinding for each recruit lets the inner loop scan the whole submitted table
                // again. The cost is recruits times submitted rows, for example 40 by 10, which
                // gives 400 comparisons.
                cursorPersonalSubmitted.moveToFirst();
                if (cursorPersonalSubmitted != null && cursorPersonalSubmitted.getCount() > 0) {
                    do {
                        PersonalRecruitsSubmitted personalRecruitsSubmitted = PersonalRecruitsSubmitted.fromCursor(cursorPersonalSubmitted);
                        // One match is enough. Later rows cannot reset alreadyImported, so
                        // scanning on does not change the result.
                        if (personalRecruitsSubmitted.isRecruitSubmitted(recruit)) {
                            alreadyImported = true;
                        }
                    } while (cursorPersonalSubmitted.moveToNext());
                }

                // The submitted cursor is closed once the outer loop reaches the last recruit,
                // after its final scan.
                if (cursor.isLast()) {
                    cursorPersonalSubmitted.close();
                }

                if (alreadyImported) {
                    ContentValues values = new ContentValues();
                    // Writing "1" matches the "<>?" argument in onCreateLoader, so the next load
                    // leaves this row out.
                    values.put(RecruitDbSchema.Columns.HIDDEN.getName(), "1");

                    cResolver.update(RecruitDbSchema.CONTENT_URI, values, RecruitDbSchema.Columns._ID.getName() + "=?", new String[]{"" + recruit.getId()});
                    anyRecordUpdated = true;
                }
            } while (cursor.moveToNext());

            if (anyRecordUpdated) {
                // Restarting re-runs the query without the newly hidden rows; the adapter built
                // below is then replaced by the next call of this method.
                activity.getSupportLoaderManager().restartLoader(0, null, MergePersonalRecruitFragment.this);
            }

            mAdapter = new RecruitListAdapter(activity,
                    cursor,
                    true,personRecruitSelectedPos);

            // In normal mode, submit is enabled only while at least one row is selected. For
            // example, a count of 0 disables it.
            mAdapter.setItemSelectListener(new SourceOrLeadAdapter.ItemSelectListener() {
                @Override
                public void onItemSelect(int itemCount) {
                    if (itemCount > 0) {
                        btnSubmit.setEnabled(true);
                    } else {
                        btnSubmit.setEnabled(false);
                    }
                }
            });

            // The edit activity is started on the host activity, so its result arrives at the
            // activity rather than directly at this fragment. The recruit id travels in the extra
            // keyed "-1".
            mAdapter.setOnEditClickListener(new RecruitListFragment.OnEditClickListener() {
                @Override
                public void onEditClick(String position) {
                    lastEditPosition = position;
                    Intent i = new Intent(getActivity(), EditContactsActivity.class);
                    i.putExtra("-1", position);
                    getActivity().startActivityForResult(i, EDIT_RECRUIT_CODE);
                }
            });

            sourceToLeadListView.setAdapter(mAdapter);
            // On the first populated load every row is pre-selected, which also enables submit.
            if (firstLoad) {
                selectDeselectAll(true);
                firstLoad = false;
            }
        } else if (mAdapter != null) {
            // With no rows, the existing adapter is kept and only its cursor is replaced.
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onClick(View v) {
        // Action bar, title, navigation text and menu button all toggle the sliding menu.
        switch (v.getId()) {
            case R.id.actionBar:
            case R.id.actionBarTitle:
            case R.id.navBarTextView:
            case R.id.btnSlidingMenu:
                activity.toggle();
                break;
            // Apply pending merge/ delete changes and toggle the edit mode.
            case R.id.btnEdit:
                if (mAdapter != null) {
                    // Save the current selected positions. (For accurate undo/ apply functionality)
                    personRecruitSelectedPos = mAdapter.getSelectedPositions();
                    // Any pending merge or delete is committed in the background before edit mode
                    // changes. The task's onPostExecute has no case for APPLY, so no UI update
                    // follows it.
                    new MergeDeleteContactsAsyncTask().execute(OPERATION_APPLY);

                    // After apply, the earlier merge or delete can no longer be undone, so the bar
                    // is hidden.
                    undoLayout.setVisibility(View.GONE);

                    mAdapter.setEditMode(!mAdapter.isEditMode());

                    actionBarTitle.setText(R.string.merge_or_delete);
                    sourceToLeadListView.setOnItemClickListener(null);

                    // In edit mode, the selection count drives the bar: 1 selected enables Delete
                    // only, and 2 or more also enable Merge. The title then shows the count.
                    mAdapter.setItemSelectListener(new SourceOrLeadAdapter.ItemSelectListener() {
                        @Override
                        public void onItemSelect(int itemCount) {
                            if (itemCount > 0) {
                                btnDelete.setEnabled(true);
                                actionBarTitle.setText(getString(R.string.selected, itemCount));
                            } else {
                                btnDelete.setEnabled(false);
                                actionBarTitle.setText(R.string.merge_or_delete);
                            }

                            if (itemCount >= 2) {
                                btnMerge.setEnabled(true);

                            } else {
                                btnMerge.setEnabled(false);
                            }
                        }
                    });
                    // Called after the toggle, because it reads isEditMode to choose which buttons
                    // to show.
                    setActionBarButtons();
                }
                break;

            case R.id.btnDelete:
                new MergeDeleteContactsAsyncTask().execute(OPERATION_DELETE);
                break;

            case R.id.txtUndo:
                new MergeDeleteContactsAsyncTask().execute(OPERATION_UNDO);
                break;

            case R.id.btnSubmit:
                sendRecruits();
                break;

            // Done leaves edit mode without committing anything; pending changes stay undoable.
            case R.id.btnSortDone:
                finishEditMode();
                break;
            case R.id.btnMerge:
                new MergeDeleteContactsAsyncTask().execute(OPERATION_MERGE);
                break;
            default:
                break;
        }
    }

    /** 
     * Change the action bar buttons based on the current mode
     */
    private void setActionBarButtons() {
        // Delete and Merge start disabled and are enabled only by the edit-mode selection
        // listener.
        if (mAdapter.isEditMode()) {
            // Show Delete/ Merge/ Done button
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(false);
            btnMerge.setVisibility(View.VISIBLE);
            btnMerge.setEnabled(false);
            btnSortDone.setVisibility(View.VISIBLE);

            buttonsLayout.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            btnMenuLogo.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            selectAllCheckBoxDivider.setVisibility(View.GONE);
        } else {
            // Show Edit/ Burger buttons
            btnDelete.setVisibility(View.GONE);
            btnMerge.setVisibility(View.GONE);
            btnSortDone.setVisibility(View.GONE);

            buttonsLayout.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnMenuLogo.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBoxDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips edit mode, so it is meant to be called while edit mode is on. The reload drops
     * temp-deleted rows from the list. When that reload returns rows, onLoadFinished builds a new
     * adapter with the submit listener again.
     */
    public void finishEditMode() {
        sourceToLeadListView.clearChoices();

        mAdapter.setEditMode(!mAdapter.isEditMode());
        activity.getSupportLoaderManager().restartLoader(0, null, this);
        mAdapter.notifyDataSetChanged();
        setActionBarButtons();
        actionBarTitle.setText(R.string.title_merge_personal_recruit);
        mAdapter.setItemSelectListener(null);
    }

    /**
     * Reads the count from the adapter's selected ids, so callers run it before finishEditMode
     * changes the mode. itemCount chooses the plural form and also fills in the number; for
     * example, 3 becomes a plural "items" text.
     */
    private void setUpUndoLayout(boolean isDeleted) {
        undoLayout.setVisibility(View.VISIBLE);
        int itemCount = mAdapter.getSelectedIds().size();
        txtItemCount.setText(getResources().getQuantityString(R.plurals.numberOfitems, itemCount, itemCount) + " ");
        if (isDeleted) {
            txtMergedOrDeleted.setText(getResources().getQuantityString(R.plurals.were_deleted, itemCount) + " ");
        } else {
            txtMergedOrDeleted.setText(getString(R.string.were_merged));
        }
        txtUndo.setText(Html.fromHtml(getString(R.string.undo)));
        // The whole bar is the undo target. A tap starts the undo task and hides the bar at once,
        // without waiting for the result.
        undoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new MergeDeleteContactsAsyncTask().execute(OPERATION_UNDO);
                undoLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        // Requerying picks up rows changed while another activity was in front, such as after
        // editing a contact; "-1" collapses any expanded row.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().requery();
            mAdapter.setExpandedPos("-1");
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Async Task to perform merge/ delete/ undo CONTACT operations
     */
    class MergeDeleteContactsAsyncTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Get the ids for which the operation have to be performed
            LinkedHashSet<String> tempIds = new LinkedHashSet<String>();
            Integer operationId = params[0];
            switch (operationId) {
                // Perform the delete operation asynchronously.
                case OPERATION_DELETE:
                    // The ids are copied into a local set before being passed to the store helper,
                    // and the set is cleared once the call returns.
                    tempIds.addAll(mAdapter.getSelectedIds());
                    storeHelper.setPersonalRecruitAsDeleted(tempIds);
                    tempIds.clear();
                    return OPERATION_DELETE;
                case OPERATION_MERGE:
                    tempIds.addAll(mAdapter.getSelectedIds());
                    // Do the actual merge in the DB
                    dbHelper.mergePersonalRecruits(tempIds);

                    // Perform deleted operation after merging the recruits
                    storeHelper.setPersonalRecruitAsDeleted(tempIds);
                    tempIds.clear();
                    return OPERATION_MERGE;
                case OPERATION_UNDO:
                    // Reverts the pending merge or delete that the store helper recorded; the
                    // result is handled in onPostExecute.
                    storeHelper.undoMergeOrDeletePersonalRecruit();
                    return OPERATION_UNDO;
                case OPERATION_APPLY:
                    storeHelper.applyMergeOrDeleteForPersonalRecruit();
                    return OPERATION_APPLY;
                // Does the same store work as OPERATION_APPLY and differs only in the returned
                // code; neither code has a case in onPostExecute.
                case OPERATION_APPLY_AND_FILL:
                    storeHelper.applyMergeOrDeleteForPersonalRecruit();
                    return OPERATION_APPLY_AND_FILL;
                default:
                    break;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case OPERATION_DELETE:
                    // The undo bar is set up before leaving edit mode, so the count it shows comes
                    // from the selection used by the operation.
                    setUpUndoLayout(true);
                    // Finish the Edit mode and present the original screen
                    finishEditMode();
                    break;
                case OPERATION_MERGE:
                    setUpUndoLayout(false);
                    // Finish the Edit mode and present the original screen
                    finishEditMode();
                    break;
                case OPERATION_UNDO:
                    // Refresh cursor for recent merge/ delete values
                    activity.getSupportLoaderManager().restartLoader(0, null, MergePersonalRecruitFragment.this);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /** 
     * Shows a progress dialog with the given message
     */
    private void showProgressDialog(int stringResourceId) {
        // The dialog is created once, and its message is set only at creation, so a later call
        // with a different resource keeps the first message.
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(activity, R.string.progress, false);
            progressDialog.setMessage(stringResourceId);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog
     */
    private void hideProgressDialog() {
        // Safe to call when no dialog was ever created; it then does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The result is cached. The list is built only while it is empty; sendRecruits clears it so
     * each submission takes the current selection. Order follows the insertion order of
     * the selected ids, and that order fixes the record numbers in the request.
     */
    private ArrayList<Recruit> getSelectedRecruits() {
        if (selectedRecruits.size() == 0) {
            LinkedHashSet<String> selectedPositions = mAdapter.getSelectedPositions();
            // For each selected id, scans the whole adapter cursor and adds every row whose first
            // projection column equals it, ignoring case. With 3 ids and 50 rows this means 150
            // row reads. An id with no matching row adds nothing, and the following recruits take
            // lower record numbers.
            for (int i = 0; i < selectedPositions.size(); i++) {
                String recruitId = (String) (selectedPositions.toArray())[i];

                // This moves the adapter's own cursor; it ends past the last row when the scan
                // finishes.
                if (mAdapter.getCursor().moveToFirst()) {
                    do {
                        String recruitIdCursor = mAdapter.getCursor().getString(0);
                        if (recruitId.equalsIgnoreCase(recruitIdCursor)) {
                            Recruit recruit = Recruit.fromCursor(mAdapter.getCursor());
                            selectedRecruits.add(recruit);
                        }
                    } while (mAdapter.getCursor().moveToNext());
                }
            }
        }
        return selectedRecruits;
    }

    /**
     * Maps one stored recruit to a request record whose number is given as text, for example 2
     * becomes "2".
     */
    private PersonalRecruit getPersonalRecruit(Recruit recruit, int recordNumber) {
        PersonalRecruit personalRecruit = new PersonalRecruit();

        personalRecruit.setRecord(String.valueOf(recordNumber));
        personalRecruit.setFirstName(recruit.getFirstName());
        personalRecruit.setLastName(recruit.getLastName());
        personalRecruit.setEmailAddress(recruit.getEmail());

        personalRecruit.setPhone1(recruit.getPhoneNumber1());
        personalRecruit.setPhoneName1(recruit.getPhoneLabel1());

        // The second phone and its label are sent only when the second number is non-empty.
        if (!TextUtils.isEmpty(recruit.getPhoneNumber2())) {
            personalRecruit.setPhone2(recruit.getPhoneNumber2());
            personalRecruit.setPhoneName2(recruit.getPhoneLabel2());
        }

        // The relation type is used as an index into the relationship labels, so it must lie
        // between 0 and the array length minus one.
        personalRecruit.setReferredByRelation(recruitData.getRelationshipData()[recruit.getRelationType()]);
        // sentEmail is "yes" only when the flag is exactly "yes" and the recruit has an email. A
        // "yes" flag with an empty email gives "no".
        if ("yes".equals(recruitData.getCanSendEmails()) && !TextUtils.isEmpty(personalRecruit.getEmailAddress())) {
            personalRecruit.setSentEmail("yes");
        } else {
            personalRecruit.setSentEmail("no");
        }

        personalRecruit.setBestToCallFirst((recruit.isBestToCall()) ? "yes" : "no");

        return personalRecruit;
    }

    private void sendRecruits() {
        // Without recruit data nothing is sent and no progress dialog appears. The dialog shown
        // here is hidden in onNetworkOperation.
        if (recruitData != null) {
            showProgressDialog(R.string.loading);

            BaseOperation operation = new BaseOperation();
            operation.setTag("recruiting");
            // onNetworkOperation handles a reply only when its URL equals PROCESS_DATA, so the
            // reply is matched to this request by that URL.
            operation.setUrl(WSUrl.PROCESS_DATA);
            operation.setMethod(BaseOperation.Method.POST);

            // The selection is rebuilt here and then cached. showConfirmation and the feedback path
            // rely on that same list to map record numbers back to recruits.
            selectedRecruits.clear();
            RecruitNetworkEntity<PersonalRecruitsRequest> entity = getRecruitNetworkEntity(getSelectedRecruits());
            operation.getEntities().add(entity);
            ((BaseActivity) this.getActivity()).sendNetworkOperation(operation);
        }
    }

    /**
     * Records are numbered from 1 in list order, so [A, B, C] becomes 1, 2, 3. The feedback path
     * passes only the failed recruits, which renumbers them; failures 2 and 5 become 1 and 2
     * there. prepareData is called only after the list is complete.
     */
    private RecruitNetworkEntity<PersonalRecruitsRequest> getRecruitNetworkEntity(ArrayList<Recruit> recruits) {
        RecruitNetworkEntity<PersonalRecruitsRequest> entity = new RecruitNetworkEntity<PersonalRecruitsRequest>();

        PersonalRecruitsRequest request = new PersonalRecruitsRequest();
        request.setRecruitId(recruitData.getRecruitId());
        request.setFirstThreeLettersOfLastName(recruitData.getFirstThreeLettersOfLastName());

        ArrayList<PersonalRecruit> personalRecruits = request.getPersonalRecruits();
        personalRecruits.clear();

        int recordNumber = 1;
        for (Recruit recruit : recruits) {
            PersonalRecruit personalRecruit = getPersonalRecruit(recruit, recordNumber);
            personalRecruits.add(personalRecruit);

            recordNumber++;
        }

        request.prepareData();
        entity.setPersonalRecruitData(request);

        return entity;
    }

    /**
     * Splits the cached selection by the server's 1-based record numbers. With 3 selected and
     * errors ["2"], index 1 fails and indexes 0 and 2 succeed. The argument only decides whether
     * to split; the numbers themselves are read from recruitsResponse.
     */
    private void showConfirmation(String[] contactsWithErrors) {
        ArrayList<Recruit> selected = getSelectedRecruits();
        ArrayList<Recruit> failed = new ArrayList<Recruit>();
        ArrayList<Recruit> successfull = new ArrayList<Recruit>();

        if (contactsWithErrors != null && contactsWithErrors.length > 0) {
            HashSet<Integer> failedPositions = new HashSet<Integer>();
            for (String position : recruitsResponse.getContactsWithErrors()) {
                failedPositions.add(Integer.valueOf(position));
            }
            for (int i = 0; i < selected.size(); i++) {
                if (failedPositions.contains(i + 1)) {
                    failed.add(selected.get(i));
                } else {
                    successfull.add(selected.get(i));
                }
            }
        } else {
            // Without errors, the cached selection list itself is passed on as the successful
            // list.
            successfull = selected;
        }

        // When emails can be sent, the confirmation activity receives the lists and the recruit
        // data. Otherwise MainActivity is brought back with CLEAR_TOP and told to open the
        // confirmation menu item and refresh.
        if ("yes".equals(recruitData.getCanSendEmails())) {
            Intent intent = new Intent(this.getActivity(), ConfirmationActivity.class);
            intent.putExtra("successfull_list", successfull);
            intent.putExtra("failed_list", failed);
            intent.putExtra(KEY_RECRUIT_DATA, recruitData);

            startActivity(intent);
        } else {
            Intent intent = new Intent(this.getActivity(), MainActivity.class);
            intent.putExtra("successfull_list", successfull);
            intent.putExtra("failed_list", failed);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_menu_id", R.id.menu_item_recruit_confirmation);
            intent.putExtra("refresh_fragment", true);

            startActivity(intent);
        }
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // The dialog is hidden for every callback. Only a 200 reply to PROCESS_DATA is then
        // handled; any other reply ends here with nothing shown.
        hideProgressDialog();
        if ((operation.getResponseStatusCode() == 200) && WSUrl.PROCESS_DATA.equals(operation.getUrl())) {
            Gson gson = new Gson();
            String json = operation.getResponseString();
            try {
                JSONObject root = new JSONObject(json);
                // The root object must contain a personalRecruitData object, and Gson maps that
                // object to the response. A parse failure is only printed.
                JSONObject res = root.getJSONObject("personalRecruitData");

                recruitsResponse = gson.fromJson(res.toString(), PersonalRecruitsResponse.class);

                // An errorId of "-1" is the accepted path. Any other value shows the server's HTML
                // error description in a dialog.
                if ("-1".equals(recruitsResponse.getErrorId())) {
                    // Some contacts may still have failed
                    if (recruitsResponse.getContactsWithErrors() != null && recruitsResponse.getContactsWithErrors().length > 0) {
                        // The dialog offers two actions: No goes straight to the confirmation, and
                        // Yes builds a report of the failed recruits and opens the feedback
                        // screen.
                        new FailedContactsDialog(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.btnNo:
                                        showConfirmation(recruitsResponse.getContactsWithErrors());
                                        break;

                                    case R.id.btnYes:
                                        ArrayList<Recruit> selected = getSelectedRecruits();
                                        ArrayList<Recruit> failedRecruits = new ArrayList<Recruit>();

                                        for (String index : recruitsResponse.getContactsWithErrors()) {
                                            // A record number such as "3" maps to index 2 of the
                                            // cached selection, which must still be in submission
                                            // order.
                                            int recordNumber = Integer.valueOf(index) - 1;
                                            Recruit recruit = selected.get(recordNumber);
                                            failedRecruits.add(recruit);
                                        }

                                        RecruitNetworkEntity<PersonalRecruitsRequest> recruitNetworkEntity = getRecruitNetworkEntity(failedRecruits);
                                        String feedback = getErrorFeedback(recruitNetworkEntity);

                                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                                        intent.putExtra("issue_text", feedback);
                                        // Started on the host activity with SEND_FEEDBACK;
                                        // onActivityResult then continues to the confirmation.
                                        getActivity().startActivityForResult(intent, SEND_FEEDBACK);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        showConfirmation(null);
                    }
                } else {
                    new ErrorDialog(getActivity(), Html.fromHtml(recruitsResponse.getErrorDescription()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a plain-text report: the recruit id, the last-name letters, the comma-joined failed
     * record numbers and the failed-only request as JSON. HTML escaping is turned off, so
     * characters such as < and & appear literally in the JSON.
     */
    private String getErrorFeedback(RecruitNetworkEntity<PersonalRecruitsRequest> recruitNetworkEntity) {
        StringBuilder feedback = new StringBuilder("Failed Recruits:\n");
        feedback.append("ID #: ").append(recruitData.getRecruitId()).append("\n");
        feedback.append("Recruit Last Name: ").append(recruitData.getFirstThreeLettersOfLastName()).append("\n");
        feedback.append("List of failed contact(s): ").append(TextUtils.join(",", recruitsResponse.getContactsWithErrors())).append("\n");

        feedback.append("JSON string: ").append(new GsonBuilder().disableHtmlEscaping().create().toJson(recruitNetworkEntity))
                .append("\n");

        return feedback.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The select-all checkbox selects or clears every visible row.
        selectDeselectAll(isChecked);

    }

    /**
     * Adds or removes every row's id in the adapter's selection. It does nothing when there is no
     * adapter or the cursor is empty. The submit button follows the chosen state.
     */
    private void selectDeselectAll(boolean select) {
        if (mAdapter != null && mAdapter.getCursor().getCount() > 0) {
            mAdapter.getCursor().moveToFirst();
            do {
                Recruit recruit = Recruit.fromCursor(mAdapter.getCursor());

                if (select) {
                    mAdapter.addSelectedPosition(recruit.getId());
                } else {
                    mAdapter.removeSelectedPosition(recruit.getId());
                }

            } while (mAdapter.getCursor().moveToNext());

            // Requerying and notifying redraws the rows with their new check state.
            mAdapter.getCursor().requery();
            mAdapter.notifyDataSetChanged();

            btnSubmit.setEnabled(select);

            // Keeps the fragment's field pointing at the adapter's current selection set, which
            // btnEdit also snapshots.
            personRecruitSelectedPos = mAdapter.getSelectedPositions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes reach this method from the host activity, because the edit and feedback
        // activities are started there.
        if (requestCode == EDIT_RECRUIT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Recruit recruit = (Recruit) data.getExtras().get("recruit");
        } else if (requestCode == SEND_FEEDBACK) {
            showConfirmation(recruitsResponse.getContactsWithErrors());
        }
    }
}

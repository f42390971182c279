/*
 * Shows the signed-in user's unprocessed contacts as a list loaded from the contact content
 * provider, filtered by an optional name search, and lets the user select rows to delete or merge,
 * with an undo bar afterwards. onAttach captures the host activity, onCreateView builds the views
 * and starts the ALL_CONTACTS loader, and onLoadFinished creates or refreshes the adapter that
 * holds the selection. Button clicks run MergeDeleteContactsAsyncTask with an operation code; its
 * onPostExecute updates the UI or chains into StoreContactsAsyncTask, which navigates on. The
 * fromMenu argument decides the menu buttons, whether search filters rows, and how the apply step
 * finishes.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.SourceOrLeadAdapter;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.WSUrl;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.L;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Acts as the loader callback for both list queries and as the single click listener for the
 * action bar, nav bar and edit buttons, dispatching on view id in onClick.
 */
public class SourceOrLeadFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private static final String TAG = SourceOrLeadFragment.class.getSimpleName();

	/**
	 * Loader ids; both ids run the same base query in onCreateLoader, and SEARCH_CONTACTS adds a
	 * name filter only when the fragment was opened from the menu.
	 */
	public static final int ALL_CONTACTS = 1;
    public static final int SEARCH_CONTACTS = 2;
	/**
	 * Operation codes passed to MergeDeleteContactsAsyncTask; doInBackground returns the same code
	 * so onPostExecute can pick the UI follow-up, or 0 for an unknown code.
	 */
	public static final int OPERATION_DELETE = 1;
	public static final int OPERATION_MERGE = 2;
	public static final int OPERATION_UNDO = 3;
	public static final int OPERATION_APPLY_AND_FILL = 5;

	private ViewGroup view;
	/**
	 * Last cursor delivered by the loader; StoreContactsAsyncTask reads its first row to choose
	 * the next screen.
	 */
	private Cursor cursor = null;
	private ListView sourceToLeadListView;
	private SourceOrLeadAdapter mAdapter;
	private LinearLayout undoLayout;

	/**
	 * Set in onAttach and needed by onCreateView, so attach must precede view creation.
	 */
	private BaseActivity activity;
	private ContentResolver cResolver;
	private ImageView btnMenuLogo, btnSortDone, btnDelete, btnMerge, btnHelp, btnSlidingMenuFragment;
	private NavigationButton navBarButton;
	private TextView txtItemCount, txtUndo, txtMergedOrDeleted;
	private CancelableProgressDialog progressDialog;
	private ImageView btnEdit;
    private LinearLayout buttonsLayout;

	private TextView actionBarTitle;
	private DatabaseHelper dbHelper;
	private StoreRecordsHelper storeHelper;
    /**
     * fromMenu comes from the "fromMenu" argument in initViews. goToSourceListAfterSave is set by
     * the nav bar button and cleared by menu clicks, and decides whether a save ends on
     * SourceListFragment.
     */
    private boolean fromMenu = false, goToSourceListAfterSave = false;
    private LinearLayout searchBar;
    private TextView searchET;
    /**
     * Trimmed search text, empty when no filter is active; it is handed to the adapter before each
     * cursor swap.
     */
    private String searchString = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = (ViewGroup) inflater.inflate(R.layout.fragment_source_or_lead, null);

		// Uses the activity captured in onAttach.
		dbHelper =  DatabaseHelper.getInstance(activity.getApplicationContext());
		cResolver = activity.getContentResolver();
		storeHelper = new StoreRecordsHelper(cResolver);

		// Opening a record hides the undo bar first, then passes the contact id and its lead flag
		// to the record screen.
		recordOpenListener = new SourceOrLeadAdapter.RecordOpenListener() {

			@Override
			public void onRecordSelected(String id, boolean isLead) {
				if(undoLayout.isShown())
					undoLayout.setVisibility(View.GONE);

				Intent i = new Intent(activity, SourceOrLeadRecordsActivity.class);
				i.putExtra("user_id", id);
				i.putExtra("user_is_lead", isLead);
				startActivity(i);

			}
		};

		// initViews must run before the loader starts, because onLoadFinished attaches the adapter
		// to the list view found there.
		initViews();

		// restartLoader drops any previous loader with this id, so each new view gets a fresh
		// query.
		activity.getSupportLoaderManager().restartLoader(ALL_CONTACTS, null, this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			this.activity = (BaseActivity)getActivity();
		} catch (ClassCastException e) {
			L.e(TAG, "Parent activity need to extend BaseActivity");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Built in onCreateView and handed to the adapter when onLoadFinished first creates it.
	 */
	private SourceOrLeadAdapter.RecordOpenListener recordOpenListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {

		navBarButton = (NavigationButton) view.findViewById(R.id.navBarButton);
		navBarButton.setOnClickListener(this);
		actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(R.string.title_names_list);

		sourceToLeadListView = (ListView) view.findViewById(R.id.listSourceToLead);

		btnMenuLogo = (ImageView)view.findViewById(R.id.btnSlidingMenu);
		btnSlidingMenuFragment = (ImageView)view.findViewById(R.id.btnSlidingMenuFragment);
		btnSortDone = (ImageView) view.findViewById(R.id.btnSortDone);
		btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
		btnMerge = (ImageView) view.findViewById(R.id.btnMerge);
		btnHelp = (ImageView) view.findViewById(R.id.btnHelp);
		btnEdit = (ImageView) view.findViewById(R.id.btnEdit);
		buttonsLayout = (LinearLayout)view.findViewById(R.id.navBar);
		searchBar = (LinearLayout) view.findViewById(R.id.searchBar);
		searchET = (TextView) view.findViewById(R.id.search_edit_text);


		searchBar.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnMerge.setOnClickListener(this);
		btnSortDone.setOnClickListener(this);

		undoLayout = (LinearLayout) view.findViewById(R.id.undoLayout);
		txtItemCount = (TextView) view.findViewById(R.id.txtItemsCount);
		txtUndo = (TextView) view.findViewById(R.id.txtUndo);
		txtMergedOrDeleted = (TextView) view.findViewById(R.id.txtMergeOrDelete);

		view.findViewById(R.id.actionBar).setOnClickListener(this);
		view.findViewById(R.id.navBarTextView).setOnClickListener(this);
		actionBarTitle.setOnClickListener(this);
		btnMenuLogo.setOnClickListener(this);
		btnSlidingMenuFragment.setOnClickListener(this);

		// show sliding menu button or back button
		if(getArguments() != null)
			fromMenu = getArguments().getBoolean("fromMenu");
		
		// Runs after fromMenu is read, because toggleSlidingButton chooses which button to show
		// from that flag.
		toggleSlidingButton(true);

		// Every edit of the search field re-queries through search.
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable searchText) {
				search(searchText.toString());
			}
		});
	}

    /**
     * Trims the text and picks the loader: "  ann " sets searchString "ann" and restarts
     * SEARCH_CONTACTS, while "   " clears searchString and restarts ALL_CONTACTS.
     */
    public void search(String searchText){
        if (!TextUtils.isEmpty(searchText.trim())) {
            searchString = searchText.trim();
            activity.getSupportLoaderManager().restartLoader(SEARCH_CONTACTS, null, this);
        } else {
            searchString = "";
            activity.getSupportLoaderManager().restartLoader(ALL_CONTACTS, null, this);
        }
    }

	/**
	 * Lists rows that are not deleted, not temporarily deleted, not the profile's own contact, and
	 * still unprocessed. A profile without an id binds "-1" so the id clause still has a value.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String profileId;

		if (VectorApplication.getInstance().getProfile().getId() != null) {
			profileId = VectorApplication.getInstance().getProfile().getId();
		} else {
			profileId = "-1";
		}

		String where = ContactDbSchema.Columns.DELETED + "<>? AND " +
				ContactDbSchema.Columns.TEMP_DELETED + "<>? AND " +
				ContactDbSchema.Columns.ID + "<>? AND " +
				ContactDbSchema.Columns.UNPROCESSED + "=?";
		String[] whereData = {"1", "1", profileId,"1"};

		// Adds the name filter only for a menu-opened fragment; e.g. searchString "ann" binds
		// "%ann%", matching any name containing "ann". Otherwise SEARCH_CONTACTS runs the plain
		// base query.
		if(isFromMenu() && id == SEARCH_CONTACTS) {
			 where = where + " AND " + ContactDbSchema.Columns.NAME + " LIKE ?";
			 whereData = new String[]{"1", "1", profileId, "1", "%" + searchString + "%"};
		}
		return new CursorLoader(activity, ContactDbSchema.CONTENT_URI,
				LeadSourceDbSchema.Query.PROJECTION, where, whereData, ContactDbSchema.SORT_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The first non-null ALL_CONTACTS result creates the adapter and wires the open listener;
		// later results only update the search string and swap the cursor.
		switch (loader.getId()) {
			case ALL_CONTACTS:
				this.cursor = cursor;
				if(cursor != null) {
					if (mAdapter != null) {
						mAdapter.setSearchString(searchString);
						mAdapter.changeCursor(this.cursor);
					} else {
						mAdapter = new SourceOrLeadAdapter(activity.getApplicationContext(), cursor, false);
						mAdapter.setListenerOpenRecord(recordOpenListener);
						sourceToLeadListView.setAdapter(mAdapter);
					}
				}
				break;
            // Relies on an adapter created by an earlier ALL_CONTACTS load, which onCreateView
            // always starts.
            case SEARCH_CONTACTS:
                this.cursor = cursor;
                mAdapter.setSearchString(searchString);
                mAdapter.changeCursor(this.cursor);
                break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter so no rows read a released cursor.
		cursor = null;
		mAdapter.changeCursor(null);
	}

	/**
	 * Toggles the adapter's edit mode and installs a selection listener. With 1 selected row
	 * delete is enabled and the title shows the count; merge needs at least 2; with 0 both are
	 * disabled. setActionBarButtons runs last and resets delete and merge to disabled.
	 */
	public void editingEnabled(){
		undoLayout.setVisibility(View.GONE);
		mAdapter.setEditMode(!mAdapter.isEditMode());
		actionBarTitle.setText(R.string.merge_or_delete);
		sourceToLeadListView.setOnItemClickListener(null);
		mAdapter.setItemSelectListener(new SourceOrLeadAdapter.ItemSelectListener() {
			@Override
			public void onItemSelect(int count) {
				if (count > 0) {
					btnDelete.setEnabled(true);
					actionBarTitle.setText(getString(R.string.selected, count));
				} else{
					btnDelete.setEnabled(false);
					actionBarTitle.setText(R.string.merge_or_delete);
				}
				if(count >= 2){
					btnMerge.setEnabled(true);
				}else{
					btnMerge.setEnabled(false);
				}
			}
		});
		setActionBarButtons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionBar:
			case R.id.actionBarTitle:
			case R.id.navBarTextView:
			case R.id.btnSlidingMenu:
			case R.id.btnSlidingMenuFragment:
				// Only a menu-opened fragment opens the sliding menu. Any click in this area also
				// dismisses the undo bar.
				if(fromMenu){
					goToSourceListAfterSave = false;
					((MainActivity) getActivity()).initSlidingMenu(true);
					activity.toggle();
				}
				if (undoLayout.getVisibility() == View.VISIBLE)
					undoLayout.setVisibility(View.GONE);
				break;

			case R.id.btnEdit:
				searchBar.setVisibility(View.VISIBLE);
				editingEnabled();
				break;
			case R.id.navBarButton:
				// Set before starting the apply task so StoreContactsAsyncTask opens
				// SourceListFragment afterwards.
				goToSourceListAfterSave = true;
				new MergeDeleteContactsAsyncTask().execute(OPERATION_APPLY_AND_FILL);
				break;
			case R.id.btnDelete:
				new MergeDeleteContactsAsyncTask().execute(OPERATION_DELETE);
				break;
			case R.id.txtUndo:
				new MergeDeleteContactsAsyncTask().execute(OPERATION_UNDO);
				break;

			case R.id.btnSortDone:
				finishEditMode();
				break;
			case R.id.btnMerge:
				new MergeDeleteContactsAsyncTask().execute(OPERATION_MERGE);
				break;
			case R.id.btnHelp:
				if(undoLayout.getVisibility() == View.VISIBLE){
					undoLayout.setVisibility(View.GONE);
				}
				ArrayList<InfoDialogItem> messageText = new ArrayList<>();
				messageText.add(new InfoDialogItem(R.string.sort_you_list_desc));
				messageText.add(new InfoDialogItem(R.string.leads_source_descr));
				new DefaultInfoDialog(activity, R.drawable.popup_question,
						getString(R.string.title_names_list), messageText);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs on the background thread during apply. It collects the selected source and lead ids
	 * and, inside one SyncHelper batch, gives each still-unprocessed record a before state and an
	 * after state. A synced record gets an update from the pair; an unsynced one gets a create
	 * entity from the after state. The row is then marked processed locally, leads are also marked
	 * deleted, and the batch is applied at the end.
	 */
	private void unprocessProcessedContacts(){
		ArrayList<String> contactsToProcess = new ArrayList<>();
		if(mAdapter.getSelectedSourcesIds().size() > 0)
			contactsToProcess.addAll(mAdapter.getSelectedSourcesIds());
		if(mAdapter.getSelectedLeadsIds().size() > 0)
			contactsToProcess.addAll(mAdapter.getSelectedLeadsIds());

		if(contactsToProcess.size() > 0){
			SyncHelper.getInstance().createBatch();

			for(String contactId : contactsToProcess){

				Cursor cursorLeadSource = activity.getContentResolver().query(ContactDbSchema.CONTENT_URI,
						LeadSourceDbSchema.Query.PROJECTION,
						Table.LEAD_SOURCE.getName() + "." + LeadSourceDbSchema.Columns.ID.getName() + "=? AND " + ContactDbSchema.Columns.UNPROCESSED + "=?",
						new String[]{contactId, "1"}, null);

				boolean isSourceSynced, isLead;

				// Ids with no unprocessed row are skipped.
				if (cursorLeadSource != null && cursorLeadSource.getCount() > 0) {
					cursorLeadSource.moveToFirst();
					LeadSource leadSource = LeadSource.fromCursor(cursorLeadSource);
					isLead = mAdapter.getSelectedLeadsIds().contains(contactId);

					//check if source is already synced
					isSourceSynced = leadSource.getProfileId() != null;
					if (isLead)
						leadSource.setDeleted(false);
					leadSource.setUnprocessed(true);
					// Cloned after the before-state fields are set, so the copy differs only in
					// the deleted and unprocessed flags changed below.
					LeadSource currentLeadSource = (LeadSource) SyncHelper.getInstance().cloneObject(leadSource);
					if (isLead)
						currentLeadSource.setDeleted(true);
					currentLeadSource.setUnprocessed(false);

					//if source is already synced update it, else create it
					if (isSourceSynced)
						SyncHelper.getInstance().putUpdate(leadSource, currentLeadSource);
					else
						storeHelper.createSourceSyncEntity(null, false, currentLeadSource);

					//update source in DB
					ContentValues values = new ContentValues();
					// The local write mirrors the after state: processed, and deleted for leads.
					values.put(ContactDbSchema.Columns.UNPROCESSED.getName(), "0");
					if (isLead)
						values.put(ContactDbSchema.Columns.DELETED.getName(), "1");
					getActivity().getContentResolver().update(ContactDbSchema.CONTENT_URI,
							values, ContactDbSchema.Columns.ID.getName() + "=?",
							new String[]{contactId});

					// For leads the type switch runs after the local row is updated.
					if (isLead)
						leadSource.switchType(activity, false, false, false);
				}
				cursorLeadSource.close();
			}

			SyncHelper.getInstance().apply();
		}
	}

	/**
	 * In edit mode delete, merge and done appear, with delete and merge disabled until the
	 * selection listener enables them, and the nav bar, edit, help and menu buttons are hidden.
	 * Leaving edit mode reverses this.
	 */
	private void setActionBarButtons() {
		if (mAdapter.isEditMode()) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setEnabled(false);
			btnMerge.setVisibility(View.VISIBLE);
			btnMerge.setEnabled(false);
			btnSortDone.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			btnEdit.setVisibility(View.GONE);
			btnHelp.setVisibility(View.GONE);
			toggleSlidingButton(false);

		} else {
			btnDelete.setVisibility(View.GONE);
			btnMerge.setVisibility(View.GONE);
			btnSortDone.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
			btnHelp.setVisibility(View.VISIBLE);
			toggleSlidingButton(true);
		}
	}

	/**
	 * Of the two menu buttons, only the one matching fromMenu can show, and showButton decides if
	 * it does. The other stays hidden.
	 */
	private void toggleSlidingButton(boolean showButton){
		if(fromMenu){
			btnMenuLogo.setVisibility(View.GONE);
			if(showButton){
				btnSlidingMenuFragment.setVisibility(View.VISIBLE);
			}else{
				btnSlidingMenuFragment.setVisibility(View.GONE);
			}
		}else{
			btnSlidingMenuFragment.setVisibility(View.GONE);
			if(showButton){
				btnMenuLogo.setVisibility(View.VISIBLE);
			}else{
				btnMenuLogo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turn off editing
	 */
	public void finishEditMode() {
		// Clearing the text fires the watcher, which also restarts ALL_CONTACTS and empties
		// searchString.
		searchET.setText("");
		sourceToLeadListView.clearChoices();
		// Flips the mode rather than forcing it off, so callers must be in edit mode, as they are
		// after delete or merge.
		mAdapter.setEditMode(!mAdapter.isEditMode());
		activity.getSupportLoaderManager().restartLoader(ALL_CONTACTS, null, this);
		mAdapter.notifyDataSetChanged();
		setActionBarButtons();
		actionBarTitle.setText(R.string.title_names_list);
		mAdapter.setItemSelectListener(null);
		searchBar.setVisibility(View.GONE);
	}

	/**
	 * Show undo button and set proper text according to param
	 */
	private void setUpUndoLayout(final boolean isDeleted) {
		// The count comes from the adapter's selected ids, which delete and merge leave in place;
		// e.g. 3 deleted rows give the numberOfitems plural for 3 plus the were_deleted plural.
		// Tapping the bar runs undo and hides it.
		undoLayout.setVisibility(View.VISIBLE);

		int count = mAdapter.getSelectedIds().size();

		txtItemCount.setText(getResources().getQuantityString(R.plurals.numberOfitems, count, count) + " ");
		if (isDeleted) {
			txtMergedOrDeleted.setText(getResources().getQuantityString(R.plurals.were_deleted, count) + " ");
		} else {
			txtMergedOrDeleted.setText(getString(R.string.were_merged));
		}
		txtUndo.setText(Html.fromHtml(getString(R.string.undo)));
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
		// Re-runs the current cursor's query so edits made on the record screen show on return.
		if (mAdapter != null && mAdapter.getCursor() != null)
			mAdapter.getCursor().requery();
		super.onResume();
	}

	/**
	 * The dialog is created once and reused. It is shown only when not already visible, so the
	 * apply and store tasks can run one after the other.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CancelableProgressDialog(activity, R.string.progress, false);
			progressDialog.setMessage(R.string.loading);
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs one operation code per execution under the progress dialog. doInBackground writes to
	 * the database and sync layer, and onPostExecute applies the UI result.
	 */
	class MergeDeleteContactsAsyncTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			// Copies the adapter's selection into an ordered, duplicate-free set for the helpers,
			// then clears the copy.
			LinkedHashSet<String> tempIds = new LinkedHashSet<String>();
			Integer resultCode;
			int operationId = params[0];
			switch (operationId) {
				case OPERATION_DELETE:
					tempIds.addAll(mAdapter.getSelectedIds());
					storeHelper.setContactsAsDeleted(tempIds);
					tempIds.clear();
					resultCode = OPERATION_DELETE;
					break;
				case OPERATION_MERGE:
					// Merge combines the selected contacts and then marks the same ids deleted, so
					// undo and apply handle both operations alike.
					tempIds.addAll(mAdapter.getSelectedIds());
					dbHelper.mergeContacts(tempIds);
					storeHelper.setContactsAsDeleted(tempIds);
					tempIds.clear();
					resultCode = OPERATION_MERGE;
					break;
				case OPERATION_UNDO:
					storeHelper.undoMergeOrDelete();
					resultCode = OPERATION_UNDO;
					break;
				case OPERATION_APPLY_AND_FILL:
					// Menu-opened fragments first settle contacts flagged as merged and as
					// temporarily deleted, each set in its own sync batch.
					if (SourceOrLeadFragment.this.fromMenu) {
						Profile profile = VectorApplication.getInstance().getProfile();

						// contacts marked as merged
						Cursor cursorMerged = activity.getContentResolver().query(ContactDbSchema.CONTENT_URI,
								LeadSourceDbSchema.Query.PROJECTION,
								ContactDbSchema.Columns.MERGED + "=?",
								new String[]{"1"}, ContactDbSchema.SORT_ORDER);
						if (cursorMerged != null && cursorMerged.getCount() > 0) {
							SyncHelper.getInstance().createBatch();
							while (cursorMerged.moveToNext()) {
								// Reads columns by position from the projection: 0 local row id, 1
								// server id, 4 and 5 names, 6 facebook id, 7 user type, and later
								// 18 relationship.
								String oldSourceId = cursorMerged.getString(1);
								Lead contact = new Lead();
								contact.setId(oldSourceId);
								contact.set_id(cursorMerged.getInt(0));
								contact.setUserType(cursorMerged.getInt(7));
								contact.setFirstName(cursorMerged.getString(4));
								contact.setLastName(cursorMerged.getString(5));
								contact.setName(contact.getFullName());
								contact.setFacebookId(cursorMerged.getString(6));
								contact.setUnprocessed(true);

								// Type 1 becomes type 0 with the current profile as referrer and
								// then switches type. Type 0 switches to a lead source. Other
								// types are left alone.
								if (contact.getUserType().intValue() == 1) {

									contact.setReferredById(profile.getProfileId());
									contact.setReferredByType(Lead.ReferredType.lead_source.toString());
									contact.setSourceName(profile.getFullName());
									contact.setSourceRelationship(cursorMerged.getString(18));
									contact.setUserType(0);
									contact.switchType(activity, false, false, false);
								} else if (contact.getUserType().intValue() == 0) {
									contact.switchToLeadSource(activity);
								}
							}
							SyncHelper.getInstance().apply();
						}
						cursorMerged.close();

						// contacts marked as temporarily deleted
						Cursor cursorTmpDeleted = activity.getContentResolver().query(ContactDbSchema.CONTENT_URI,
								LeadSourceDbSchema.Query.PROJECTION,
								ContactDbSchema.Columns.TEMP_DELETED + "=?",
								new String[]{"1"}, ContactDbSchema.SORT_ORDER);
						if (cursorTmpDeleted != null && cursorTmpDeleted.getCount() > 0) {
							SyncHelper.getInstance().createBatch();
							while (cursorTmpDeleted.moveToNext()) {
								LeadSource source = new LeadSource();
								source.set_id(cursorTmpDeleted.getInt(0));
								source.setId(cursorTmpDeleted.getString(1));
								source.setFirstName(cursorTmpDeleted.getString(4));
								source.setLastName(cursorTmpDeleted.getString(5));
								// Each temporarily deleted row is removed locally by row id, and a
								// delete for its server id is queued under the LeadSource type.
								activity.getContentResolver().delete(ContactDbSchema.CONTENT_URI,
										ContactDbSchema.Columns._ID + "=?",
										new String[]{String.valueOf(source.get_id())});
								SyncHelper.getInstance().putDelete(
										UpdateEntity.getDeletingEntity(source.getId(), LeadSource.class.getSimpleName()));
							}
							SyncHelper.getInstance().apply();
						}
						cursorTmpDeleted.close();
					}

					// The selection is processed before the forced sync. Pending merges and
					// deletes are applied next, and the selection is cleared last.
					unprocessProcessedContacts(); //update processed contacts and lead, also sync lead
					SyncHelper.getInstance().startSyncForce(getActivity());

					storeHelper.applyMergeOrDelete(); //sync deleted or mereged sources
					mAdapter.clearSelectedIds();
					resultCode = OPERATION_APPLY_AND_FILL;
					break;
				default:
					resultCode = 0;
					break;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer operationId) {
			hideProgressDialog();

			// Delete and merge show the undo bar before leaving edit mode, while the selection
			// still holds the count. Undo only reloads the list.
			switch (operationId) {
				case OPERATION_DELETE:
					setUpUndoLayout(true);
					finishEditMode();
					break;
				case OPERATION_MERGE:
					setUpUndoLayout(false);
					finishEditMode();
					break;
				case OPERATION_UNDO:
					activity.getSupportLoaderManager().restartLoader(ALL_CONTACTS, null, SourceOrLeadFragment.this);
					mAdapter.notifyDataSetChanged();
					break;
				case OPERATION_APPLY_AND_FILL:
					// Apply continues in StoreContactsAsyncTask, which shows the dialog again in
					// its onPreExecute.
					new StoreContactsAsyncTask().execute();
					break;
			}

			super.onPostExecute(operationId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

	}

	public boolean isFromMenu() {
		return fromMenu;
	}

	/**
	 * Outside the menu flow it syncs the source and lead tables in the background, then opens the
	 * next screen and finishes the host. In the menu flow it refreshes the list and may switch
	 * fragments.
	 */
	class StoreContactsAsyncTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			if(!fromMenu){
				dbHelper.syncSourceAndLeadTable(activity.getApplicationContext());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Re-reads the flag from the arguments into a local that shadows the field.
			boolean fromMenu = false;
			if(getArguments() != null)
				fromMenu = getArguments().getBoolean("fromMenu");
			if(fromMenu) {
				undoLayout.setVisibility(View.GONE);
				mAdapter.getCursor().requery();
				if(goToSourceListAfterSave) {
					((MainActivity) getActivity()).startFragment(new SourceListFragment());
				}
			} else {
				Intent i;

				// A positive column 0 on the first row of the last loaded list opens
				// SourceToLeadActivity. Zero or less, an empty list or no cursor opens
				// ManualAddLeadActivity.
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getInt(0) > 0) {
						i = new Intent(activity, SourceToLeadActivity.class);
					} else {
						i = new Intent(activity, ManualAddLeadActivity.class);
					}
					cursor.close();
				} else {
					i = new Intent(activity, ManualAddLeadActivity.class);
				}
				startActivity(i);
				activity.finish();

				// After the host finishes, a POST to the completion URL is sent through the
				// activity.
				BaseOperation operation = new BaseOperation();
				operation.setMethod(BaseOperation.Method.POST);
				operation.setUrl(WSUrl.COMPLETE_INITIAL_NAMES_LIST);
				activity.sendNetworkOperation(operation);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
	}
}

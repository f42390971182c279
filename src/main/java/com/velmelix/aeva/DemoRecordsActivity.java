/*
 * Lists the demo records of one lead and lets the user edit them in a batch: whether a sale was
 * made (with a CPO figure from a calculator screen) and the leads count. Records load through
 * DemoRecordsHandler, an AsyncQueryHandler whose results create or refresh the list adapter. Demo
 * edits stay in memory: allDemos holds the working copy of each touched demo and allOldDemos a
 * snapshot taken when it was first touched, at the same index. Sold-item rows, by contrast, are
 * changed in the database at once and recorded with the sync helper, so Cancel deletes what the
 * calculator wrote and reinserts what unchecking removed. Done writes the demos, queues their
 * updates and applies the sync batch opened by Edit.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.DemoRecordsAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.DemoSoldItem;
import com.velmelix.db.entity.UpdateEntity;
import com.velmelix.helpers.UpdateReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter receives this activity in its constructor and as its click and checked-change
 * listener, so row events arrive in onClick and onCheckedChanged.
 */
public class DemoRecordsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	private View btnBack;
	private ImageView btnEdit;
	private ImageView btnDone;
	private ImageView btnCancel;
	private ImageView imgBack;
	private ImageView imgDivider;
	private ListView demoList;
	
	private DemoRecordsAdapter mAdapter;
	private DemoRecordsHandler handler;
	private UpdateReportHelper updateReportHelper;
	private ContentResolver cResolver;

	/**
	 * Request code for CpoCalculatorActivity; onActivityResult matches on it.
	 */
	public static final int CPO_CALCULATOR = 42;

	public static final String KEY_LEAD_ID = "lead_id";
	
	/**
	 * Cookies for the token 190 sold-item queries; they tell the completion callback whether the
	 * rows read are the baseline taken before the calculator runs or the result after it.
	 */
	public static final String COOKIE_DEMO_SOLD_ITEM = "demoSoldItem";
	public static final String COOKIE_OLD_DEMO_SOLD_ITEM = "oldDemoSoldItem";

	/**
	 * Drives which action-bar buttons show; the adapter keeps its own edit flag, which is flipped
	 * alongside this one.
	 */
	private boolean isEditMode;
	/**
	 * While true, onResume skips reloading the list, so the in-memory sale state from the
	 * calculator is not replaced by stored rows. Set on a calculator result with a non-zero
	 * amount, cleared on a zero amount or a cancel.
	 */
	private boolean backFromCPOActivity = false;
	/**
	 * Demo rows are filtered by this lead id; getStringExtra yields null if the extra is absent.
	 */
	private String leadId = "";
	
	/**
	 * Demo last loaded by a checkbox or text change; onActivityResult applies the calculator
	 * amount to whichever demo this holds at that moment.
	 */
	private Demo demo;
	private Demo oldDemo;
	
	HashMap<String, String> leadsMatrix;
	
	/**
	 * Demo ids toggled on every checkbox change, added if absent and removed if present, then
	 * handed to the adapter.
	 */
	ArrayList<String> arrayIsSaleMade;
	/**
	 * Demos returned by the calculator; Cancel deletes every sold item stored for each of them.
	 */
	ArrayList<Demo> hadChanges;
	/**
	 * Working copies of touched demos; allOldDemos holds the first snapshot of the same demo at
	 * the same index, and finishEditMode pairs them by that index.
	 */
	ArrayList<Demo> allDemos;
	ArrayList<Demo> allOldDemos;
	/**
	 * Sold items read before and after the calculator runs; syncSoldItems compares them.
	 */
	ArrayList<DemoSoldItem> oldDemoSoldItems;
	ArrayList<DemoSoldItem> demoSoldItems;
	/**
	 * Sold items removed by unchecking a sale, kept so Cancel can reinsert them.
	 */
	ArrayList<DemoSoldItem> deletedSoldItems;
	ArrayList<Boolean> notSaved;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_records);
		
		handler = new DemoRecordsHandler(getContentResolver());
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		
		cResolver = getContentResolver();
		
		if (getIntent() != null) {
			leadId = getIntent().getStringExtra(KEY_LEAD_ID);
		}
		
		hadChanges = new ArrayList<Demo>();
		allDemos = new ArrayList<Demo>();
		allOldDemos = new ArrayList<Demo>();
		arrayIsSaleMade = new ArrayList<String>();
		oldDemoSoldItems = new ArrayList<DemoSoldItem>();
		demoSoldItems = new ArrayList<DemoSoldItem>();
		deletedSoldItems = new ArrayList<DemoSoldItem>();
		leadsMatrix = new HashMap<String, String>();
		
		initViews();
	}

	private void initViews() {
		demoList = (ListView) findViewById(R.id.demoRecordsList);
		((TextView) findViewById(R.id.actionBarTitle)).setText(getString(R.string.customer_record_demo_records));
		btnEdit = (ImageView) findViewById(R.id.btnEdit);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		imgDivider = (ImageView) findViewById(R.id.divider);
		btnBack = findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloads the lead's demos newest first unless a calculator result is pending; the cursor
		// arrives in onQueryComplete.
		if (!backFromCPOActivity){
			handler.startQuery(DemoDbSchema.QueryDemoRecords.TOKEN_QUERY, null, 
					DemoDbSchema.DEMO_RECORDS_URI, DemoDbSchema.QueryDemoRecords.PROJECTION,
					Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName() + "=?", new String[] {leadId},
					DemoDbSchema.SORT_ORDER_TIME_DESC);
		}

		super.onResume();
	}

	@Override
	protected void saveActivityIntent() {

	}
	
	/**
	 * Edit mode hides Edit and the back image and makes the back area unclickable, so the session
	 * is left through Done or Cancel.
	 */
	private void setLayoutMode(){
		if (isEditMode) {
			btnEdit.setVisibility(View.GONE);
			btnBack.setClickable(false);
			imgBack.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			imgDivider.setVisibility(View.VISIBLE);
		} else {
			btnEdit.setVisibility(View.VISIBLE);
			btnBack.setClickable(true);
			imgBack.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			imgDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes each working demo with an async update, records it against its snapshot for sync,
	 * applies the batch opened by Edit once after the loop, then resets the session and reloads.
	 */
	public void finishEditMode(){

		if (allDemos != null) {
			for (int i = 0; i < allDemos.size(); i++) {
				
				handler.startUpdate(112, null,
						DemoDbSchema.CONTENT_URI,
						allDemos.get(i).toContentValues(),
						Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
						new String[] { allDemos.get(i).getId() });
				
				// Relies on allOldDemos holding the snapshot of the same demo at index i; both
				// lists gain an entry together the first time a demo is touched.
				getSyncHelper().putUpdate(allOldDemos.get(i), allDemos.get(i));
			}
			
			getSyncHelper().apply();
			
			// Cleared so the next session does not send these demos again.
			allDemos.clear();
			allOldDemos.clear();
		}

		hadChanges.clear();
		deletedSoldItems.clear();
		arrayIsSaleMade.clear();
		leadsMatrix.clear();
		
		isEditMode = false;
		// Flips the adapter flag rather than setting it false, so it ends false only if it was
		// true on entry.
		mAdapter.setEditMode(!mAdapter.isEditMode());
		mAdapter.notifyDataSetChanged();
		setLayoutMode();
		// Reload so the list shows the stored rows instead of the in-memory edits.
		handler.startQuery(DemoDbSchema.QueryDemoRecords.TOKEN_QUERY, null,
				DemoDbSchema.DEMO_RECORDS_URI, DemoDbSchema.QueryDemoRecords.PROJECTION,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName() + "=?",
				new String[] { leadId }, DemoDbSchema.SORT_ORDER_TIME_DESC);
	}
	
	/**
	 * Demo fields were only changed in memory, so clearing allDemos reverts them; sold-item rows
	 * were already changed in the database, so they are undone with compensating deletes and
	 * inserts, each also recorded for sync.
	 */
	private void cancelEditMode(){
		
		if (hadChanges != null) {
			
			// Drop the sold items written by the CPO calculator for changed demos
			for (int i = 0; i < hadChanges.size(); i++) {
				// Read synchronously so each row can be deleted by id in the same pass.
				Cursor soldItemsCursor = cResolver.query(
						DemoSoldItemDbSchema.CONTENT_URI,
						DemoSoldItemDbSchema.Query.PROJECTION,
						Table.DEMO_SOLD_ITEM.getName() + "."
								+ DemoSoldItemDbSchema.Columns.DEMO_ID.getName()
								+ "=?",
						new String[] { hadChanges.get(i).getId() },
						null);
				if (soldItemsCursor != null && soldItemsCursor.getCount() > 0) {
					soldItemsCursor.moveToFirst();

					do {
						DemoSoldItem soldItem = DemoSoldItem
								.fromCursor(soldItemsCursor);

						handler.startDelete(
								193, null,
								DemoSoldItemDbSchema.CONTENT_URI,
								DemoSoldItemDbSchema.Columns.ID + "=?",
								new String[] { soldItem.getId() });

						// Each local delete is mirrored as a sync delete keyed by item id and the
						// simple class name.
						getSyncHelper()
								.putDelete(
										UpdateEntity
												.getDeletingEntity(
														soldItem.getId(),
														DemoSoldItem.class
																.getSimpleName()));

					} while (soldItemsCursor.moveToNext());
				}
				if (soldItemsCursor != null) {
					soldItemsCursor.close();
				}
			}
			
			// Restore the sold items removed while unchecking a sale
			for (int j = 0; j < deletedSoldItems.size(); j++) {
				
				DemoSoldItem deletedSoldItem = deletedSoldItems.get(j);
				System.out.println("deletedSoldItem: "
						+ deletedSoldItem.getQuantity());
				
				// Each saved item is reinserted from its object and queued as a create for sync.
				handler.startInsert(191, null,
						DemoSoldItemDbSchema.CONTENT_URI,
						deletedSoldItem.toContentValues());

				getSyncHelper().putCreate(deletedSoldItem);
			}
			
			
			// Reset all session state so the next Edit starts empty.
			allDemos.clear();
			allOldDemos.clear();
			hadChanges.clear();
			deletedSoldItems.clear();
			arrayIsSaleMade.clear();
			leadsMatrix.clear();
			
		}
		
		handler.startQuery(DemoDbSchema.QueryDemoRecords.TOKEN_QUERY, null,
				DemoDbSchema.DEMO_RECORDS_URI, DemoDbSchema.QueryDemoRecords.PROJECTION,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName() + "=?",
				new String[] { leadId }, DemoDbSchema.SORT_ORDER_TIME_DESC);
		
		isEditMode = false;
		mAdapter.setEditMode(!mAdapter.isEditMode());
		mAdapter.notifyDataSetChanged();
		setLayoutMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnBack:
			finish();
			break;

		// Opens the sync batch that finishEditMode applies.
		case R.id.btnEdit:
			isEditMode = true;
			mAdapter.setEditMode(!mAdapter.isEditMode());
			setLayoutMode();
			getSyncHelper().createBatch();
			break;

		case R.id.btnCancel:
			cancelEditMode();
			break;

		case R.id.btnDone:
			finishEditMode();
			break;
			
		// Rows carry their demo id in the tag; this opens the sold-items screen for that demo.
		case R.id.cpoInfoLayout:

			Intent intent = new Intent(DemoRecordsActivity.this,
					SoldItemsActivity.class);
			intent.putExtra("demo_id", ((String)v.getTag()));
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles a row's sale checkbox, whose tag is the demo id. The demo is loaded and tracked;
	 * checking starts the CPO calculator, unchecking clears the sale in memory and deletes its
	 * sold items at once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId() ) {

		case R.id.isSaleMade:
			Cursor cursor = cResolver.query(DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,Table.DEMO.getName()
					+ "." + DemoDbSchema.Columns.ID.getName() + "=?",
					new String[] { (String)buttonView.getTag() }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
	
				// If this demo was touched before, the tracked instance replaces the fresh row so
				// earlier edits are kept.
				demo = Demo.fromCursor(cursor);

				if(mAdapter.findDemo(allDemos, demo.getId()) == null)
					allDemos.add(demo);
				else
					demo = mAdapter.findDemo(allDemos, demo.getId());

				// A new clone is kept only the first time; later it would carry in-session edits,
				// so the existing snapshot wins.
				oldDemo = (Demo) getSyncHelper().cloneObject(demo);

				if(mAdapter.findDemo(allOldDemos, oldDemo.getId()) == null)
					allOldDemos.add(oldDemo);
				else 
					oldDemo = mAdapter.findDemo(allOldDemos, oldDemo.getId());
				
			}
			
			if (cursor != null) {
				cursor.close();
			}
			if (isChecked) {

				// Toggle regardless of isChecked: the first change for a demo id adds it, the next
				// removes it.
				if(!arrayIsSaleMade.contains(((String)buttonView.getTag())))
					arrayIsSaleMade.add((String)buttonView.getTag());
				else 
					arrayIsSaleMade.remove((String)buttonView.getTag());

				// Baseline of the demo's sold items before the calculator runs; reset first so an
				// empty result leaves it empty and every later item becomes a create.
				oldDemoSoldItems = new ArrayList<DemoSoldItem>();
				handler.startQuery(190, COOKIE_OLD_DEMO_SOLD_ITEM,
						DemoSoldItemDbSchema.CONTENT_URI,
						DemoSoldItemDbSchema.Query.PROJECTION,
						DemoSoldItemDbSchema.Columns.DEMO_ID + "=?",
						new String[] { demo.getId() },
						DemoSoldItemDbSchema.SORT_ORDER);
				
				Intent intent = new Intent(this, CpoCalculatorActivity.class);
				intent.putExtra("demo_id", (String)buttonView.getTag());
				intent.putExtra("sold_items", true);
				// The result returns in onActivityResult under CPO_CALCULATOR.
				startActivityForResult(intent, CPO_CALCULATOR);
			} else {
			
				if(!arrayIsSaleMade.contains(((String)buttonView.getTag())))
					arrayIsSaleMade.add((String)buttonView.getTag());
				else 
					arrayIsSaleMade.remove((String)buttonView.getTag());
				
				mAdapter.setArrayIsSaleMade(arrayIsSaleMade);
				mAdapter.notifyDataSetChanged();
				
				// Only the in-memory demo changes here; its row is written on Done.
				demo.setSale(false);
				demo.setReportedCPO(0);
				
				Cursor soldItemsCursor = cResolver.query(
						DemoSoldItemDbSchema.CONTENT_URI,
						DemoSoldItemDbSchema.Query.PROJECTION,
						Table.DEMO_SOLD_ITEM.getName() + "."
								+ DemoSoldItemDbSchema.Columns.DEMO_ID.getName()
								+ "=?",
						new String[] { (String)buttonView.getTag() },
						null);
				if (soldItemsCursor != null && soldItemsCursor.getCount() > 0) {
					soldItemsCursor.moveToFirst();

					do {
						DemoSoldItem soldItem = DemoSoldItem
								.fromCursor(soldItemsCursor);

						// Saved before deletion so Cancel can restore it.
						deletedSoldItems.add(soldItem);
						
						handler.startDelete(
								193,
								null,
								DemoSoldItemDbSchema.CONTENT_URI,
								DemoSoldItemDbSchema.Columns.ID + "=?",
								new String[] { soldItem.getId() });

						getSyncHelper()
								.putDelete(
										UpdateEntity
												.getDeletingEntity(
														soldItem.getId(),
														DemoSoldItem.class
																.getSimpleName()));

					} while (soldItemsCursor.moveToNext());
				}
				if (soldItemsCursor != null) {
					soldItemsCursor.close();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * On OK with data, the returned demo joins hadChanges for Cancel, the amount becomes the
	 * reported CPO of the demo field, and the sold items are reread with the after cookie so
	 * syncSoldItems can queue updates against the baseline.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {

		case CPO_CALCULATOR:

			if (resultCode == Activity.RESULT_OK && intent != null) {
				
				mAdapter.setArrayIsSaleMade(arrayIsSaleMade);
				mAdapter.notifyDataSetChanged();
				
				backFromCPOActivity = true;
				
				hadChanges.add((Demo)intent.getSerializableExtra("demo"));
				
				int amountValue = intent.getIntExtra(
						"amount_result", 0);
				demo.setReportedCPO(amountValue);
				
				// Example: amount 0 gives sale false and lets onResume reload again; amount 1500
				// gives sale true and the reload stays suppressed.
				if(amountValue == 0){
					demo.setSale(false);
					backFromCPOActivity = false;
				}
				else
					demo.setSale(true);

				handler.startQuery(190, COOKIE_DEMO_SOLD_ITEM,
						DemoSoldItemDbSchema.CONTENT_URI,
						DemoSoldItemDbSchema.Query.PROJECTION,
						DemoSoldItemDbSchema.Columns.DEMO_ID + "=?",
						new String[] { demo.getId() },
						DemoSoldItemDbSchema.SORT_ORDER);			
			} else {
				// A cancel re-enables the reload; an OK without data leaves the flag as it was.
				if (resultCode == Activity.RESULT_CANCELED) {
					backFromCPOActivity = false;
				}
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Applies typed text to the demo whose lead field the adapter marks as active; a null or empty
	 * tag means no field is being edited.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		if(mAdapter != null){
			if(mAdapter.getActiveEdtLeadTag() != null && !mAdapter.getActiveEdtLeadTag().equals("")){
				setLeadsChanged(mAdapter.getActiveEdtLeadTag(), s.toString());
			}
		}
	}
	
	/**
	 * Same load-and-track steps as the sale checkbox, then the leads count is set on the tracked
	 * demo, which is written on Done.
	 */
	private void setLeadsChanged(String edtLeadTag, String newValue) {
		
		Cursor cursor = cResolver.query(DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
				new String[] { edtLeadTag }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			demo = Demo.fromCursor(cursor);
			
			if(mAdapter.findDemo(allDemos, demo.getId()) == null)
				allDemos.add(demo);
			else
				demo = mAdapter.findDemo(allDemos, demo.getId());
			
			oldDemo = (Demo) getSyncHelper().cloneObject(demo);

			if(mAdapter.findDemo(allOldDemos, oldDemo.getId()) == null)
				allOldDemos.add(oldDemo);
			else 
				oldDemo = mAdapter.findDemo(allOldDemos, oldDemo.getId());
			
		}

		if (cursor != null) {
			cursor.close();
		}

		// Empty text counts as 0 leads; text that is not an integer makes parseInt throw
		// NumberFormatException.
		if (!newValue.equals("")) {
			demo.setLeads(Integer.parseInt(newValue));
		} else {
			demo.setLeads(0);
		}
	}
	
	/**
	 * Completions run on the thread that created the handler, here the UI thread in onCreate, so
	 * adapter and list fields can be touched directly.
	 */
	class DemoRecordsHandler extends AsyncQueryHandler {

		public DemoRecordsHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			switch (token) {

			case DemoDbSchema.QueryDemoRecords.TOKEN_QUERY:
				// The first result builds the adapter and adds the non-selectable header once;
				// later results only swap the cursor.
				if (mAdapter == null) {

					mAdapter = new DemoRecordsAdapter(DemoRecordsActivity.this, cursor, true, DemoRecordsActivity.this, allDemos);
					mAdapter.setOnRecordClickListener(DemoRecordsActivity.this);
					mAdapter.setOnRecordCheckedChangeListener(DemoRecordsActivity.this);
					demoList.addHeaderView(
							getLayoutInflater().inflate(R.layout.divider_blue, null),
							null, false);
					demoList.setAdapter(mAdapter);
				} else {
					
					mAdapter.changeCursor(cursor);
				}
				break;

			// Token 190 serves both sold-item reads and the cookie picks the list to fill; only
			// the after read triggers syncSoldItems, against the baseline gathered earlier.
			case 190:
				
				// An empty result fills neither list, so no sync entries are queued for that read.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
				
					if(COOKIE_OLD_DEMO_SOLD_ITEM.equals(cookie)){
						oldDemoSoldItems = new ArrayList<DemoSoldItem>();
						do{
							DemoSoldItem oldSoldItem = DemoSoldItem.fromCursor(cursor);
							oldDemoSoldItems.add(oldSoldItem);
						}while(cursor.moveToNext());
					} else
					if(COOKIE_DEMO_SOLD_ITEM.equals(cookie)){
						demoSoldItems = new ArrayList<DemoSoldItem>();
						do{
							DemoSoldItem soldItem = DemoSoldItem.fromCursor(cursor);
							demoSoldItems.add(soldItem);
						}while(cursor.moveToNext());
						
						syncSoldItems(oldDemoSoldItems, demoSoldItems);
					}
				}
				// Closed here because its rows were copied into objects; the demo cursor above
				// stays open since the adapter holds it.
				if (cursor != null) {
					cursor.close();
				}
				
				break;

			default:
				break;
			}
			super.onQueryComplete(token, cookie, cursor);
		}

	}
	
	// Queues updates for previously stored sold items, or creates when there were none
	private void syncSoldItems(List<DemoSoldItem> oldSoldItems, List<DemoSoldItem> soldItems){
		
		// Items are paired by position; items beyond the baseline become creates. An empty
		// baseline turns every item into a create.
		if (oldSoldItems.size() > 0) {

			for (int i = 0; i < soldItems.size(); i++) {

				DemoSoldItem demoSoldItem = soldItems.get(i);

				// Example: 2 baseline and 3 current items give updates for positions 0 and 1 and a
				// create for 2; with 3 baseline and 2 current, the third baseline item gets
				// nothing.
				if (i < oldSoldItems.size())
					getSyncHelper().putUpdate(oldSoldItems.get(i), demoSoldItem);
				else
					getSyncHelper().putCreate(demoSoldItem);
			}

		} else {

			for (int i = 0; i < soldItems.size(); i++) {

				DemoSoldItem demoSoldItem = soldItems.get(i);
				
				getSyncHelper().putCreate(demoSoldItem);
			}
		}
	}
}

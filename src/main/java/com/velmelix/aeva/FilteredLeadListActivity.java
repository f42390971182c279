/*
 * Shows the leads that match a CallFilter passed in through the intent, with each active criterion
 * as a removable chip in a horizontal bar above the list. checkFilterLayout is the single refresh
 * path: it rebuilds the chips, shows or hides the bar, reloads the adapter with the filtered leads
 * and a parallel list of latest-call values, and puts the count in the title. Tapping a chip
 * clears that criterion and refreshes, and the filter dialog replaces the whole filter and
 * refreshes. onCreate runs the first refresh, and onResume skips its own refresh on that first
 * start. Every refresh needs a non-null callFilter.
 */
package com.velmelix.aeva;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.LeadAdapter;
import com.velmelix.db.CallDbSchema;
import com.velmelix.db.entity.Lead;
import com.velmelix.dialog.FilterLeadDialog;
import com.velmelix.dialog.FilterLeadDialogButtonPressedListener;
import com.velmelix.helpers.StoreReaderHelper;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class FilteredLeadListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public final static String CALL_FILTER = "call_filter";

	private CallFilter callFilter = new CallFilter();

	private TextView actionBarTitle;
	private HorizontalScrollView filterBar;
	private LinearLayout filtersLayout;

	private LeadAdapter adapter;

	private StoreReaderHelper storeHelper;
	private boolean isFirstStart = true;

	private ArrayList<String> callList = new ArrayList<String>();
	private ContentResolver cResolver;
	ArrayList<Lead> leadsList = new ArrayList<Lead>();
	@Override
	protected void saveActivityIntent() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtered_lead_list);

		if (getIntent() != null) {
			// If the extra is missing, callFilter becomes null, and every later refresh is guarded
			// by a null check.
			callFilter = (CallFilter) getIntent().getSerializableExtra(CALL_FILTER);
		}

		storeHelper = new StoreReaderHelper(getContentResolver());

		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		if (callFilter != null) {
			actionBarTitle.setText(callFilter.getCategoryName());
		}
		filterBar = (HorizontalScrollView) findViewById(R.id.filterBar);
		filtersLayout = (LinearLayout) findViewById(R.id.filtersLayout);
		findViewById(R.id.btnFilter).setOnClickListener(this);

		adapter = new LeadAdapter(this);

		ListView list = (ListView) findViewById(R.id.filteredLeadList);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		
		cResolver = getContentResolver();

		if (callFilter != null) {
			checkFilterLayout();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first start onCreate has already loaded the list, so only later resumes reload
		// it, for example after returning from a lead screen.
		if (!isFirstStart && callFilter != null) {
			checkFilterLayout();
		}
		isFirstStart = false;
	}

	public void checkFilterLayout() {
		boolean filterBarVisible = false;
		// Chips are rebuilt from scratch each time, so removed criteria do not leave stale views.
		filtersLayout.removeAllViews();

		if (callFilter.isSortByJuice()) {
			addFilterItem(R.string.filter_item_juice, "");
			filterBarVisible = true;
		}
		if (callFilter.isSortByPoweUps()) {
			addFilterItem(R.string.filter_item_power_ups, "");
			filterBarVisible = true;
		}
		if (callFilter.isSortByCutco()) {
			addFilterItem(R.string.filter_item_cutco, "");
			filterBarVisible = true;
		}
		if (callFilter.isSortByDayTime()) {
			addFilterItem(R.string.filter_item_day, "");
			filterBarVisible = true;
		}
		if (callFilter.isSortByWebDemo()) {
			addFilterItem(R.string.filter_item_web_demo, "");
			filterBarVisible = true;
		}

		// A rating chip appears only when both bounds are non-zero, which is how removeFilterItem
		// marks "no rating filter". For example, min 4 and max 4 gives "4 " plus the star string,
		// and min 2 and max 5 gives "2-5 " plus the stars string.
		if (callFilter.getMinRating() != 0 && callFilter.getMaxRating() != 0) {
			String ratingStr;
			if (callFilter.getMinRating() == callFilter.getMaxRating()) {
				ratingStr = callFilter.getMinRating() + " " + getString(R.string.star);
			} else {
				ratingStr = callFilter.getMinRating() + "-" + callFilter.getMaxRating() + " " + getString(R.string.stars);
			}
			addFilterItem(R.string.filter_item_rating, ratingStr);
			filterBarVisible = true;
		}

		// No area chip is shown when the category itself is AREA_OF_TOWN, so that criterion cannot
		// be removed from the bar. An empty area id also means no area filter.
		if (callFilter.getCategory() != CallFilter.CallCategory.AREA_OF_TOWN && !TextUtils.isEmpty(callFilter.getAreaOfTownId())) {
			addFilterItem(R.string.filter_item_area_of_town, callFilter.getAreaOfTownName());
			filterBarVisible = true;
		}
		filterBar.setVisibility(filterBarVisible ? View.VISIBLE : View.GONE);
		// The two lists must stay aligned by index, so the adapter can pair each lead with its
		// call value.
		adapter.setData(storeHelper.getFilteredLeadList(callFilter), getCallsList());
		actionBarTitle.setText(callFilter.getCategoryName() + " (" + adapter.getCount() + ")");
	}

	/**
	 * For each filtered lead, this queries the call table for rows whose owner id is the lead id,
	 * using the schema's descending, limit-one sort order. It adds column 6 of the first row, or
	 * "noCall" when there is none, so the result always has one entry per lead. Each cursor is
	 * closed after use.
	 */
	private ArrayList<String> getCallsList() {
		callList = new ArrayList<String>();
		leadsList = storeHelper.getFilteredLeadList(callFilter);
		for(int i=0 ; i<leadsList.size();i++){
			Cursor cursor = cResolver.query(CallDbSchema.CONTENT_URI, CallDbSchema.Query.PROJECTION, CallDbSchema.Columns.OWNERID + "=?", new String[] { leadsList.get(i).getId() }, CallDbSchema.SORT_ORDER_DESC_LIMIT_1);
			if (cursor != null && cursor.moveToFirst()) {
				callList.add(cursor.getString(6));
			}else{
				callList.add("noCall");
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return callList;
	}
	
	/**
	 * filterName is a string resource id, used both as the chip key for removal and as the label
	 * when text_ is empty.
	 */
	public void addFilterItem(final int filterName, String text_) {
		final LayoutInflater inflator = LayoutInflater.from(this);
		final View filterItem = inflator.inflate(R.layout.layout_tag_item, null);
		filterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFilterItem(filterName);
			}
		});
		if (!TextUtils.isEmpty(text_)) {
			((TextView) filterItem.findViewById(R.id.filterText)).setText(text_);
		} else {
			((TextView) filterItem.findViewById(R.id.filterText)).setText(filterName);
		}
		filtersLayout.addView(filterItem);
	}

	/**
	 * Maps the chip's resource id back to its criterion and resets it to the value
	 * checkFilterLayout treats as inactive: rating 0/0 and an empty area. An unknown id changes
	 * nothing but still refreshes.
	 */
	public void removeFilterItem(int filterName) {
		switch (filterName) {
		case R.string.filter_item_juice:
			callFilter.setSortByJuice(false);
			break;
		case R.string.filter_item_power_ups:
			callFilter.setSortByPoweUps(false);
			break;
		case R.string.filter_item_cutco:
			callFilter.setSortByCutco(false);
			break;
		case R.string.filter_item_day:
			callFilter.setSortByDayTime(false);
			break;
		case R.string.filter_item_web_demo:
			callFilter.setSortByWebDemo(false);
			break;
		case R.string.filter_item_rating:
			callFilter.setMinRating(0);
			callFilter.setMaxRating(0);
			break;
		case R.string.filter_item_area_of_town:
			callFilter.setAreaOfTownId("");
			callFilter.setAreaOfTownName("");
			break;
		default:
			break;
		}
		checkFilterLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnFilter:
			new FilterLeadDialog(this, callFilter, new FilterLeadDialogButtonPressedListener() {
				@Override
				public void onSetButtonPressed(CallFilter filter_) {
					// The dialog's filter object replaces the current one outright. Reset and
					// close leave the list unchanged.
					callFilter = filter_;
					checkFilterLayout();
				}

				@Override
				public void onResetButtonPressed(CallFilter filter_) {

				}

				@Override
				public void onCloseButtonPressed() {

				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The lookup uses the row id, not the position.
		Lead lead = adapter.getItem((int) id);
		// A null item opens nothing. Otherwise the lead's id is the only data passed to
		// CallProspectActivity.
		if (lead != null) {
			Intent intent = new Intent(this, CallProspectActivity.class);			
			intent.putExtra("key_lead_id", lead.getId());
			startActivity(intent);
		}
	}
}

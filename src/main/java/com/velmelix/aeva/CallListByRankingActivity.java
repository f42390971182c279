/*
 * Shows a ranking breakdown of leads as a list of filters: a juiced entry, four star bands, power
 * ups and unknown, split into groups by blank separator entries. Lead counts for these filters
 * come from StoreReaderHelper when the screen is created and again on each later resume. The
 * action bar title shows the sum of those counts. Tapping a row opens FilteredLeadListActivity
 * with that row's filter.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.CallByRankingAdapter;
import com.velmelix.helpers.StoreReaderHelper;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class CallListByRankingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private StoreReaderHelper storeHelper;
	private CallByRankingAdapter adapter;
	/**
	 * Filter received under the "call_filter" extra; null when the intent carries no such extra.
	 */
	private CallFilter category;
	private ArrayList<CallFilter> categoriesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_list_by_ranking);

		if(getIntent() != null) {
			category = (CallFilter) getIntent().getSerializableExtra("call_filter");
		}

		storeHelper = new StoreReaderHelper(getContentResolver());
		categoriesList = new ArrayList<CallFilter>();
		// Entries with a null category and empty label serve as separator rows: one before juiced,
		// one before the star bands, one before power ups and one before unknown, at indices 0, 2,
		// 7 and 9.
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.JUICED, getString(R.string.juiced), 0));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.STARS_5, getString(R.string.stars_5), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.STARS_4, getString(R.string.stars_4), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.STARS_3, getString(R.string.stars_3), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.STARS_0_2, getString(R.string.stars_0_2), 0));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.POWER_UPS, getString(R.string.power_ups), 0));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.UNKNOWN, getString(R.string.unknown), 0));

		// Counts are queried for the whole categoriesList in one call, and the result backs the
		// adapter.
		adapter = new CallByRankingAdapter(this, storeHelper.getCallCategoryLeadCount(categoriesList));
		setActionBarTitleText();

		ListView list = (ListView) findViewById(R.id.listCallByRanking);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
	}

	/**
	 * Overridden with an empty body, so whatever BaseActivity does in this hook does nothing for
	 * this screen.
	 */
	@Override
	protected void saveActivityIntent() {
	}

	/**
	 * True at construction, so the first onResume, which directly follows onCreate, skips a second
	 * count query; later resumes, such as returning from a filtered list, re-query.
	 */
	private boolean isFirstStart = true;

	@Override
	public void onResume() {
		super.onResume();
		if(!isFirstStart) {
			adapter.setData(storeHelper.getCallCategoryLeadCount(categoriesList));
			setActionBarTitleText();
		}
		isFirstStart = false;
	}

	/**
	 * Adds up the count on each entry of categoriesList, separators included, e.g. counts 3, 5 and
	 * 2 give 10, which is formatted into the ranking_title string.
	 */
	public void setActionBarTitleText() {
		int count = 0;
		for(CallFilter row : categoriesList) {
			count += row.getCount();
		}
		((TextView) findViewById(R.id.actionBarTitle)).setText(getString(R.string.ranking_title, count));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// The row is looked up by the adapter's id, not by the list position.
		CallFilter item = adapter.getItem((int)id);
		if(item != null) {
			Intent i = new Intent(this, FilteredLeadListActivity.class);
			i.putExtra("call_filter", item);
			startActivity(i);
		}
	}

}

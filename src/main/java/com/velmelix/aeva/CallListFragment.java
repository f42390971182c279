/*
 * Builds the top-level call list menu: a fixed set of lead categories, each shown with its lead
 * count from StoreReaderHelper. Tapping a row routes by category to the ranking screen, the
 * area-of-town screen or FilteredLeadListActivity, passing the chosen filter along. Counts are
 * refreshed through update(), which runs on every resume but the first, whenever the fragment is
 * shown again, and on outside calls through IUpdatable. update() does nothing until onCreateView
 * has created the adapter and the helper.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.CallCategoryAdapter;
import com.velmelix.helpers.StoreReaderHelper;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class CallListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IUpdatable {

	private CallCategoryAdapter adapter;
	private StoreReaderHelper storeHelper;
	private ViewGroup view;
	private ArrayList<CallFilter> categoriesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_call_list, null);

		storeHelper = new StoreReaderHelper(getActivity().getContentResolver());

		// Actionbar & menu
		((TextView) view.findViewById(R.id.actionBarTitle)).setText(R.string.call_list);
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);

		categoriesList = new ArrayList<CallFilter>();
		categoriesList.add(new CallFilter(CallFilter.CallCategory.RANKING, getString(R.string.ranking), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.AREA_OF_TOWN, getString(R.string.area_of_town), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.WEB_DEMOS, getString(R.string.web_demos), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.DAY_TIME, getString(R.string.day_time), 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.CUTCO_OWNER, getString(R.string.cutco_owner), 0));
		// The one separator row, a null category with an empty label, splits the five browse
		// categories from call back.
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.CALL_BACK, getString(R.string.call_back), 0));

		// Counts are queried once here, and the result backs the adapter; later refreshes go
		// through update().
		adapter = new CallCategoryAdapter(getActivity(), storeHelper.getCallCategoryLeadCount(categoriesList));

		ListView list = (ListView) view.findViewById(R.id.listCall);
		// The header is added as not selectable, so taps on it are ignored. Because of the header,
		// the list position of each row is one higher than its index in the adapter.
		list.addHeaderView(inflater.inflate(R.layout.layout_call_list_header, null), null, false);
		
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		
		return view;
	}

	/**
	 * Skips the first onResume, since onCreateView has just loaded the counts.
	 */
	private boolean isFirstStart = true;

	@Override
	public void onResume() {
		super.onResume();
		if(!isFirstStart) {
			update();
		}
		isFirstStart = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			update();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSlidingMenu:
			((BaseActivity) getActivity()).toggle();
			break;
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// The row is looked up by the adapter's id rather than by position, so the header row does
		// not offset the lookup.
		CallFilter item = adapter.getItem((int) id);
		// Separator rows have no category
		if(item != null && item.getCategory() != null) {
			// Ranking and area of town each open their own screen. The other four categories all
			// open FilteredLeadListActivity. Each intent carries the filter under the
			// "call_filter" key, the same key CallListByRankingActivity reads.
			switch(item.getCategory()) {
			case RANKING:
				Intent i1 = new Intent(getActivity(), CallListByRankingActivity.class);
				i1.putExtra("call_filter", item);
				startActivity(i1);
				break;
			case AREA_OF_TOWN:
				Intent i2 = new Intent(getActivity(), AreaOfTownListActivity.class);
				i2.putExtra("call_filter", item);
				startActivity(i2);
				break;
			case WEB_DEMOS:
				Intent i3 = new Intent(getActivity(), FilteredLeadListActivity.class);
				i3.putExtra("call_filter", item);
				startActivity(i3);
				break;
			case DAY_TIME:
				Intent i4 = new Intent(getActivity(), FilteredLeadListActivity.class);
				i4.putExtra("call_filter", item);
				startActivity(i4);
				break;
			case CUTCO_OWNER:
				Intent i5 = new Intent(getActivity(), FilteredLeadListActivity.class);
				i5.putExtra("call_filter", item);
				startActivity(i5);
				break;
			case CALL_BACK:
				Intent i6 = new Intent(getActivity(), FilteredLeadListActivity.class);
				i6.putExtra("call_filter", item);
				startActivity(i6);
				break;
			}
		}
	}

	public void update() {
		// Without this guard, a call through IUpdatable or onHiddenChanged that comes before
		// onCreateView, or after the fragment is detached, would touch null fields or a missing
		// activity. Such calls do nothing instead.
		if(isAdded() && adapter != null && storeHelper != null) {
			adapter.setData(storeHelper.getCallCategoryLeadCount(categoriesList));
		}
	}
}

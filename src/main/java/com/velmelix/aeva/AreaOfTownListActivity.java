/*
 * Lists areas of town with their lead counts for a call filter passed in the intent, and opens the
 * filtered lead list for a tapped area. Areas load through an async query on token 60, whose rows
 * fill the adapter, and the title shows the filter's count. On every resume after the first, the
 * list is queried again and the title count is recomputed through StoreReaderHelper, so both are
 * fresh after returning from the lead list.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.AreaOfTownAdapter;
import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.helpers.StoreReaderHelper;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class AreaOfTownListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "AreaOfTownListActivity";

	private AreaOfTownQueryHandler queryHandler;
	private StoreReaderHelper storeHelper;

	private CallFilter category = new CallFilter();

	private AreaOfTownAdapter adapter;

	private boolean isFirstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_of_town_list);

		if (getIntent() != null) {
			// The title below reads this filter's count immediately, so the activity expects this
			// extra.
			category = (CallFilter) getIntent().getSerializableExtra("call_filter");
		}

		queryHandler = new AreaOfTownQueryHandler(getContentResolver());
		storeHelper = new StoreReaderHelper(getContentResolver());

		TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(getString(R.string.area_of_town_title, category.getCount()));
		// The query result is delivered later through the handler on the UI thread, after onCreate
		// has created the adapter.
		getAreaOfTown();

		adapter = new AreaOfTownAdapter(this);

		ListView list = (ListView) findViewById(R.id.areaOfTownList);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because onCreate has already started the query and set the
		// title.
		if (!isFirstStart) {
			getAreaOfTown();
			setActionBarTitleText();
		}
		isFirstStart = false;
	}

	public void setActionBarTitleText() {
		ArrayList<CallFilter> categoryList = new ArrayList<CallFilter>();
		categoryList.add(category);
		// The count is read from the first element of the returned list, built from the single
		// filter added here.
		categoryList = storeHelper.getCallCategoryLeadCount(categoryList);
		TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(getString(R.string.area_of_town_title, categoryList.get(0).getCount()));
	}

	public void getAreaOfTown() {
		queryHandler.startQuery(60, null,
				AreaOfTownDbSchema.CONTENT_URI_AREA_OF_TOWN_FOR_LEAD,
				null,
				null,
				null,
				null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row id, cast to int, is used as the adapter index.
		AreaOfTown areaOfTown = adapter.getItem((int) id);
		if (areaOfTown != null) {
			// The tapped area's name goes into both the category name and the area name, and its
			// id goes onto the same filter object that is sent to the lead list.
			category.setCategoryName(areaOfTown.getName());
			category.setAreaOfTownName(areaOfTown.getName());
			category.setAreaOfTownId(areaOfTown.getId());
			Intent intent = new Intent(this, FilteredLeadListActivity.class);
			intent.putExtra("call_filter", category);
			startActivity(intent);
		}
	}

	class AreaOfTownQueryHandler extends AsyncQueryHandler {

		public AreaOfTownQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 60:
				ArrayList<AreaOfTown> list = new ArrayList<AreaOfTown>();
				if (cursor != null) {
					cursor.moveToFirst();
					// Columns are read by position: 1 is the id, 2 the name and 3 the lead count.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						AreaOfTown item = new AreaOfTown();

						item.setId(cursor.getString(1));
						item.setName(cursor.getString(2));
						item.setLeadCount(cursor.getInt(3));

						list.add(item);
					}
					cursor.close();
				}
				// A null cursor yields an empty list, which clears the adapter.
				adapter.setData(list);
				break;
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	@Override
	protected void saveActivityIntent() {
	}
}

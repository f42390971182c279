/*
 * Lists the current profile's demos that are not canceled, occurred or deleted, sorted by start
 * time and grouped under one header per date. A CursorLoader supplies the rows. onLoadFinished
 * puts header strings and Demo objects into one adapter, and a tap on a Demo opens its details.
 * The loader restarts each time the fragment resumes or is shown again, so the list follows
 * changes made on other screens.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velmelix.adapter.DemoListAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DemoListFragment extends Fragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, IUpdatable {

	ListView demoList;
	DemoListAdapter adapter;

	/**
	 * Gives the weekday name followed by month/day/year in two digits each. Headers are stored in
	 * upper case.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy", Locale.US);

	public DemoListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_demo_list, null);
		
		root.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
		
		adapter = new DemoListAdapter(getActivity());

		demoList = (ListView) root.findViewById(R.id.demoList);
		demoList.setAdapter(adapter);
		demoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows hold Strings, so taps on them are ignored.
				if (adapter.getItem(position) instanceof Demo) {
					Demo demo = (Demo) adapter.getItem(position);
					Intent intent = new Intent(getActivity(), DemoInfoActivity.class);
					intent.putExtra("demo_id", demo.getId());
					startActivity(intent);
				}
			}
		});

		ImageView addBtn = (ImageView) root.findViewById(R.id.btnAdd);
		addBtn.setOnClickListener(this);
		
		// Loader id 0 is the same id that update restarts.
		getLoaderManager().initLoader(0, null, this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			update();
		}
	}

	@Override
	public void update() {
		// Does nothing while the fragment is not attached to an activity.
		if (isAdded()) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAdd: {
				Intent intent = new Intent(getActivity(), ManualAddDemoActivity.class);
				intent.putExtra("key_past_demo_id", true);
				startActivity(intent);
			} break;
			
			case R.id.btnSlidingMenu: {
				((BaseActivity) getActivity()).toggle();
			} break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		String profileId = VectorApplication.getInstance().getProfile().getProfileId();
		// The three flags match the text "0", so only demos with all three flags unset are listed.
		return new CursorLoader(getActivity(),
				DemoDbSchema.ALL_DEMO_URI, DemoDbSchema.Query.PROJECTION_ALL,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.CANCELED.getName() + "=? AND " +
						Table.DEMO.getName() + "." + DemoDbSchema.Columns.OCCURED.getName() + "=? AND " +
						Table.DEMO.getName() + "." + DemoDbSchema.Columns.DELETED.getName() + "=? AND " +
						Table.DEMO.getName() + "." + DemoDbSchema.Columns.PROFILE_ID.getName() + "=?",
        		
				new String[] {
					"0",
					"0",
					"0",
					profileId
				},
        		
                Table.DEMO.getName() + "." + DemoDbSchema.Columns.START_TIME +
                " ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// Cleared first so a restarted load does not duplicate rows.
		adapter.clear();
		if (cursor != null && cursor.getCount() > 0) {
			String headerPrev = null;
			cursor.moveToFirst();

            Calendar calendar = Calendar.getInstance();
			do {
				Demo demo = Demo.fromCursor(cursor);
                // The start time is stored as milliseconds in a string; a value that is not a
                // number makes Long.valueOf throw.
                calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
				String header = dateFormat.format(calendar.getTime());

				// The rows are sorted by start time, so each date's demos are next to each other
				// and every date gets exactly one header.
				if (!header.equals(headerPrev)) {
					headerPrev = header;
					adapter.add(dateFormat.format(calendar.getTime())
							.toString().toUpperCase());
				}

				adapter.add(demo);
			} while (cursor.moveToNext());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops all rows when the loader's cursor goes away.
		adapter.clear();
	}
}

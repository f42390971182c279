/*
 * Shows lead sources read from the sources-from-lead URI, reloaded on view creation, resume,
 * unhiding and update(). SourcesFromLeadQueryHandler turns each cursor row into a LeadSource and
 * replaces the adapter's data. A single null item stands in while loading and when nothing is
 * found. Tapping a source opens LeadsFromSourceActivity; the add button opens
 * SourceOrLeadRecordsActivity for a new lead.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.SourceAdapter;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.entity.LeadSource;

import java.util.ArrayList;

public class LeadListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IUpdatable {

	private SourcesFromLeadQueryHandler queryHandler;
	private SourceAdapter adapter;
	private ListView list;
	private ViewGroup view;
	private boolean isFirstStart = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_lead_list, null);
		queryHandler = new SourcesFromLeadQueryHandler(getActivity()
				.getContentResolver());
		((TextView) view.findViewById(R.id.actionBarTitle))
				.setText(R.string.lead_list);
		view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
		view.findViewById(R.id.btnAdd).setOnClickListener(this);
		// The query result comes back later on the main thread, after the adapter below has been
		// assigned.
		getSourcesFromLead();

		/*** Prepare adapter and list ***/
		ArrayList<LeadSource> placeholderList = new ArrayList<LeadSource>();
		// This null entry is the same placeholder the handler uses for an empty result.
		placeholderList.add(null);
		adapter = new SourceAdapter(getActivity(), placeholderList);
		list = (ListView) view.findViewById(R.id.listLead);
		// The header is not selectable and shifts positions by one; onItemClick therefore uses id,
		// which ListView's header wrapper takes from SourceAdapter for the unshifted position.
		list.addHeaderView(
				inflater.inflate(R.layout.layout_lead_list_header, null), null,
				false);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);

		return view;
	}

	/**
	 * Get all the lead source (only lead type)
	 */
	public void getSourcesFromLead() {
		// Skips the query while the fragment is detached, since onHiddenChanged and update can be
		// called at any time.
		if (!(isAdded())) {
			return;
		}

		// No projection, selection or sort is passed; the handler reads columns 1 to 3 by index,
		// so the provider's column order must stay fixed.
		queryHandler.startQuery(
				LeadSourceDbSchema.QuerySourcesFromLead.TOKEN_QUERY, null,
				LeadSourceDbSchema.CONTENT_URI_SOURCES_FROM_LEAD,
				null, null, null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSourcesFromLead();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getSourcesFromLead();
		}
	}

	@Override
	public void update() {
		getSourcesFromLead();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			Intent intent = new Intent(
					getActivity(),
					SourceOrLeadRecordsActivity.class);
			// An empty user id with the lead flag set opens the editor for a new lead, closing
			// after save.
			intent.putExtra("user_id", "");
			intent.putExtra("user_is_lead", true);
			intent.putExtra("close_after_save", true);
			startActivity(intent);
			break;
		case R.id.btnSlidingMenu:
			((BaseActivity)getActivity()).toggle();
			break;
		}
	}

	class SourcesFromLeadQueryHandler extends AsyncQueryHandler {

		public SourcesFromLeadQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case LeadSourceDbSchema.QuerySourcesFromLead.TOKEN_QUERY:
				ArrayList<LeadSource> list = new ArrayList<LeadSource>();
				if (cursor != null) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Column 0 is skipped; 1 is the id, 2 the name and 3 the user type.
						cursor.moveToPosition(i);
						LeadSource item = new LeadSource();
						item.setId(cursor
								.getString(1));
						item.setName(cursor
								.getString(2));
						item.setUserType(cursor
								.getInt(3));
						list.add(item);
					}
					cursor.close();
				}
				// An empty result becomes one null item; clicks on it are ignored by the null
				// check in onItemClick.
				if (list.size() == 0) {
					list.add(null);
				}
				adapter.setData(list);
				break;
			}
			super.onQueryComplete(token, cookie, cursor);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		LeadSource leadSource = adapter.getItem((int) id);
		if (leadSource != null) {
			Intent intent = new Intent(
					getActivity(),
					LeadsFromSourceActivity.class);
			intent.putExtra("lead_source_name", leadSource.getName());
			intent.putExtra("source_id", leadSource.getId());
			// Any non-zero user type is passed on as a lead source.
			intent.putExtra("source_is_lead", leadSource.getUserType() != 0);
			startActivity(intent);
		}
	}

}

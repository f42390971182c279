/*
 * Shows the leads that came from one source, each row giving the lead's full name, its
 * relationship type in upper case and a best-to-call star. The list passed to the constructor or
 * to setData is used directly, and setData swaps it on the UI thread before notifying the list.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Lead;

import java.util.ArrayList;
import java.util.Locale;

public class LeadsFromSourceAdapter extends BaseAdapter implements ListAdapter {

	private ArrayList<Lead> leadsList = new ArrayList<Lead>();
	private Activity activity;
	private LayoutInflater inflater;
	private static final int TYPE_ITEM = 1;
	public static final String TYPE_HEADER_STRING = "header";
	private String[] relationTypes;

	public LeadsFromSourceAdapter(Activity activity, ArrayList<Lead> leadsList) {
		this.activity = activity;
		this.relationTypes = Lead.sourceRelationshipTypes;
		this.leadsList = leadsList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return leadsList.size();
	}

	@Override
	public Lead getItem(int position) {
		// Returns null for a position at or past the end instead of throwing; getItemViewType
		// relies on this.
		return leadsList.size() > position ? leadsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Lead lead = getItem(position);
		// Non-null leads use TYPE_ITEM; a null lead gets -1, which getView answers with a bare
		// empty_view.
		return lead != null ? TYPE_ITEM : -1;
	}

	/**
	 * Notify the data changes to UI thread.
	 * 
	 * @param leadsList
	 */
	public void setData(final ArrayList<Lead> leadsList) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LeadsFromSourceAdapter.this.leadsList = leadsList;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		Lead lead = leadsList.get(position);
		int type = getItemViewType(position);
		if (view == null) {

			holder = new ViewHolder();
			switch (type) {
			case -1:
				// The placeholder is returned at once, with no ViewHolder tag set on it.
				return inflater.inflate(R.layout.empty_view, null);
			case TYPE_ITEM:
				view = inflater.inflate(R.layout.list_item_leads_from_source, null);
				holder.name = (TextView) view.findViewById(R.id.txtLeadName);
				holder.relation = (TextView) view.findViewById(R.id.txtLeadRelation);
				holder.imgStar = (ImageView) view.findViewById(R.id.imgStar);
				break;
			default:
				break;
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		switch (type) {

		case TYPE_ITEM:
			holder.name.setText(String.valueOf(lead.getFullName()));
			int relationType = lead.getRelationId();
			// getRelationId is used directly as an index into Lead.sourceRelationshipTypes, so it
			// must lie within that array; Locale.US keeps the upper-casing independent of the
			// device language.
			holder.relation.setText(relationTypes[relationType].toUpperCase(Locale.US));
			// The selected or default star drawable is set every time, so a reused row always
			// reflects this lead.
			if (lead.getBestToCall()) {
				holder.imgStar.setImageResource(R.drawable.ic_besttocall_selected);
			} else {
				holder.imgStar.setImageResource(R.drawable.ic_besttocall_default);
			}
			break;
		}
		return view;
	}

	static class ViewHolder {
		TextView name, relation;
		ImageView imgStar, imgArrow;
		String leadId;
	}
}

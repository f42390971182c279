/*
 * Shows a list of LeadSource objects, one row with the source's name per entry. getItemViewType
 * marks present entries as TYPE_ITEM and null ones as -1, and getView gives the latter an
 * empty_view row instead of a named one. setData replaces the list on the UI thread and asks the
 * list to redraw.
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
import com.velmelix.db.entity.LeadSource;

import java.util.ArrayList;

public class SourceAdapter extends BaseAdapter implements ListAdapter {

	public static final String TYPE_HEADER_STRING = "header";
	private final static int TYPE_ITEM = 1;

	private ArrayList<LeadSource> sourcesList;
	private LayoutInflater inflater;
	private Activity activity;

	public SourceAdapter(Activity activity, ArrayList<LeadSource> sourcesList) {
		this.activity = activity;
		this.sourcesList = sourcesList;
		inflater = LayoutInflater.from(activity);
	}

	static class ViewHolder {
		TextView name;
		ImageView imgArrow;
	}

	@Override
	public int getCount() {
		return sourcesList.size();
	}

	@Override
	public LeadSource getItem(int position) {
		// Returns null instead of throwing when the position is past the end of the list.
		return sourcesList.size() > position ? sourcesList.get(position) : null;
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
		LeadSource source = getItem(position);
		// A null entry, or a position past the end, yields -1.
		return source != null ? TYPE_ITEM : -1;
	}

	/**
	 * Posts the swap and notifyDataSetChanged to the UI thread, so it may be called from a
	 * background thread; until then the old list is still shown.
	 */
	public void setData(final ArrayList<LeadSource> sourcesList) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SourceAdapter.this.sourcesList = sourcesList;
				notifyDataSetChanged();
			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeadSource source = sourcesList.get(position);
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case TYPE_ITEM:
					convertView = inflater.inflate(R.layout.list_item_source,
							null);
					holder.name = (TextView) convertView
							.findViewById(R.id.sourceName);
					break;
				// Null entries get the empty layout and return at once, with no holder tag and no
				// name bound.
				case -1:
					convertView = inflater
							.inflate(R.layout.empty_view, null);
					return convertView;
				default:
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only TYPE_ITEM rows get text; the name is set on every call because a recycled row still
		// holds the previous entry's name.
		switch (type) {
			case TYPE_ITEM:
				holder.name.setText(source.getName());
				break;

			default:
				break;


		}

		return convertView;
	}

}

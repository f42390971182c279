/*
 * Supplies list rows for CallFilter entries, showing each entry's count and upper-cased category
 * name, or a blue divider row when the name is empty or null. setData replaces the held list on
 * the UI thread and refreshes, and getView reuses recycled rows through a ViewHolder stored in the
 * row tag.
 */
package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

/**
 * DefaultLocale is suppressed for the toUpperCase() call in getView, which passes no Locale.
 */
@SuppressLint("DefaultLocale") public class CallCategoryAdapter extends BaseAdapter {
		
	private ArrayList<CallFilter> categoriesList = null;

	private LayoutInflater inflater = null;
	private Activity activity = null;
	
	public CallCategoryAdapter(Activity activity, ArrayList<CallFilter> list) {
		this.activity = activity;
		this.categoriesList = list;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return categoriesList.size();
	}

	public CallFilter getItem(int position) {
		return categoriesList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setData(final ArrayList<CallFilter> list){
		// The swap and notifyDataSetChanged are posted together, so the list that getView reads on
		// the UI thread changes only on that thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				categoriesList = list;
				notifyDataSetChanged();
			}
		});
	}
	
	public static class ViewHolder {
		TextView txtCount;
		TextView txtCategoryName;
		View divider;
		LinearLayout contentLayout;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered; the parent is passed for
			// layout params without attaching to it.
			convertView = inflater.inflate(R.layout.list_item_call, parent, false);
			holder = new ViewHolder();
			holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CallFilter item = categoriesList.get(position);
		// Both branches set the divider drawable, because a recycled row may carry either color.
		if (!TextUtils.isEmpty(item.getCategoryName())) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.txtCount.setText(String.valueOf(item.getCount()));
			holder.txtCategoryName.setText(item.getCategoryName().toUpperCase());
			holder.divider.setBackgroundResource(R.drawable.divider_grey);
		} else {
			holder.contentLayout.setVisibility(View.GONE);
			holder.divider.setBackgroundResource(R.drawable.divider_blue);
		}
		return convertView;
	}

}

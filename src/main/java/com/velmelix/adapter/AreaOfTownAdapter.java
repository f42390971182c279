/*
 * A list adapter that shows AreaOfTown entries, one row each with the name, the lead count, an
 * arrow and a bottom divider. setData swaps the backing list on the UI thread and then notifies
 * observers, so getCount, getItem and getView read the latest list. Positions serve as item ids,
 * and getSpinnerItemId maps an entry id back to a position.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.view.CustomContentItemView;

import java.util.ArrayList;

public class AreaOfTownAdapter extends BaseAdapter {
	private ArrayList<AreaOfTown> areaOfTownList = new ArrayList<AreaOfTown>();
	private boolean isEditMode = false;
	private Activity activity;
	private LayoutInflater inflater;
	
	public AreaOfTownAdapter(Activity context){
		this.activity = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areaOfTownList.size();
	}

	@Override
	public AreaOfTown getItem(int position) {
		return areaOfTownList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scans in order and returns the first index whose getId() equals itemId. When nothing
	 * matches, or the list is empty, it returns 0, the same value as a match on the first entry.
	 */
	public int getSpinnerItemId(String itemId){
		for(int i = 0; i < areaOfTownList.size(); i++){
			AreaOfTown category = areaOfTownList.get(i);
			if(category.getId().equals(itemId)){
				return i;
			}
		}
		return 0;
	}
	
	public void setData(final ArrayList<AreaOfTown> areaOfTownList){
		// The reference is assigned inside the posted Runnable, so the swap and
		// notifyDataSetChanged run together on the UI thread. Later changes to the passed list
		// show through, because the adapter holds that same list.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AreaOfTownAdapter.this.areaOfTownList = areaOfTownList;
				notifyDataSetChanged();

			}
		});
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new row is inflated once and its child lookup is cached as the
		// view's tag, and a reused row gets the holder back from that tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_area_of_town, parent, false);
			holder = new ViewHolder();
			holder.itemView = (CustomContentItemView) convertView.findViewById(R.id.itemView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AreaOfTown areaOfTown = areaOfTownList.get(position);
		// The lead count is turned into text with String.valueOf, e.g. 12 becomes "12".
		holder.itemView.setData(areaOfTown.getName(), String.valueOf(areaOfTown.getLeadCount()), false, false);
		holder.itemView.showArrow();
		holder.itemView.showDividerBottom(0);
		
		return convertView;
	}
	
	public static class ViewHolder{
		CustomContentItemView itemView;
	}

}

/*
 * A spinner adapter over AreaOfTown entries that puts each entry's name in a single text field.
 * setData replaces the list on the UI thread and then calls notifyDataSetChanged. A caller
 * restoring a saved selection passes the stored id to getSpinnerItemId and uses the returned
 * position for the spinner.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.AreaOfTown;

import java.util.ArrayList;

public class AreaOfTownSpinnerAdapter extends BaseAdapter {
	private ArrayList<AreaOfTown> areaOfTownList = new ArrayList<AreaOfTown>();
	private boolean isEditMode = false;
	private Activity activity;
	private LayoutInflater inflater;
	
	public AreaOfTownSpinnerAdapter(Activity context){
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
	 * Compares ids with equals in list order and stops at the first hit. With no hit, or an empty
	 * list, it returns 0, so the spinner falls back to the first entry.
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
		// The assignment and the notification run together in one posted Runnable, so views are
		// never asked to draw positions from a list the adapter has not announced. The list passed
		// in is kept as-is, not copied.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AreaOfTownSpinnerAdapter.this.areaOfTownList = areaOfTownList;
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
		// A row is inflated only when convertView is null, and its holder is stored as the tag. A
		// reused row takes the holder from that tag and gets only its name text rewritten.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_area_of_town_spinner, parent, false);
			holder = new ViewHolder();
			holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AreaOfTown areaOfTown = areaOfTownList.get(position);
		holder.txtCategoryName.setText(areaOfTown.getName());
		
		return convertView;
	}
	
	public static class ViewHolder{
		TextView txtCategoryName;
		LinearLayout contentLayout;
	}

}

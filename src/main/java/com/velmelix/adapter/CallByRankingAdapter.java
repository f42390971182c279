/*
 * Supplies list rows for CallFilter entries, each showing a count, the category name in upper case
 * and a star display picked from the entry's category. The adapter holds one list reference, and
 * setData replaces it with the swap and the refresh both posted to the UI thread. getView reuses
 * recycled rows through a ViewHolder kept in the row tag, so each bind first resets the views that
 * a previous entry may have changed. Entries with an empty or null name become blue divider rows.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

/**
 * Lint's DefaultLocale warning is suppressed because getView calls toUpperCase() without a Locale.
 */
@SuppressLint("DefaultLocale") public class CallByRankingAdapter extends BaseAdapter {
		
	private ArrayList<CallFilter> categoriesList = null;
	private LayoutInflater inflater = null;
	private Activity activity = null;
	private boolean isEditMode = false;
	
	public CallByRankingAdapter(Activity activity, ArrayList<CallFilter> list) {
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
		// Running both the swap and notifyDataSetChanged on the UI thread lets callers on any
		// thread hand over a list, while getView, which also runs there, sees the new list only
		// together with the refresh.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				categoriesList = list;
				notifyDataSetChanged();
			}
		});
	}

	public boolean isEditMode(){
		return this.isEditMode;
	}
	
	public static class ViewHolder {
		TextView txtCount;
		TextView txtCategoryName;
		View divider;
		LinearLayout contentLayout;
		RatingBar ratingBar1, ratingBar2, ratingBar3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps the row's layout params and leaves
			// attaching to the ListView.
			convertView = inflater.inflate(R.layout.list_item_call_by_ranking, parent, false);
			holder = new ViewHolder();
			holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			holder.ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar1);
			holder.ratingBar2 = (RatingBar) convertView.findViewById(R.id.ratingBar2);
			holder.ratingBar3 = (RatingBar) convertView.findViewById(R.id.ratingBar3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CallFilter item = categoriesList.get(position);
		if (!TextUtils.isEmpty(item.getCategoryName())) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.txtCount.setText(String.valueOf(item.getCount()));
			holder.txtCategoryName.setText(item.getCategoryName().toUpperCase());
			holder.divider.setBackgroundResource(R.drawable.divider_grey);
			// All three bars are hidden first so a recycled row keeps none from its previous
			// entry; a category not matched below leaves them all hidden.
			holder.ratingBar1.setVisibility(View.GONE);
			holder.ratingBar2.setVisibility(View.GONE);
			holder.ratingBar3.setVisibility(View.GONE);
			// For STARS_4 only the third bar shows, with 4 of 4 stars filled; STARS_0_2 shows all
			// three bars, with the third reduced to one empty star.
			switch (item.getCategory()) {
			case STARS_5:
				holder.ratingBar3.setVisibility(View.VISIBLE);
				holder.ratingBar3.setNumStars(5);
				holder.ratingBar3.setRating(5);
				break;
			case STARS_4:
				holder.ratingBar3.setVisibility(View.VISIBLE);
				holder.ratingBar3.setNumStars(4);
				holder.ratingBar3.setRating(4);
				break;
			case STARS_3:
				holder.ratingBar3.setVisibility(View.VISIBLE);
				holder.ratingBar3.setNumStars(3);
				holder.ratingBar3.setRating(3);
				break;
			case STARS_0_2:
				holder.ratingBar1.setVisibility(View.VISIBLE);
				holder.ratingBar2.setVisibility(View.VISIBLE);
				holder.ratingBar3.setVisibility(View.VISIBLE);
				holder.ratingBar3.setNumStars(1);
				holder.ratingBar3.setRating(0);
				break;
			default:
				break;
			}
		} else {
			// Divider rows hide the content layout but leave its text and bars as the previous
			// entry set them.
			holder.contentLayout.setVisibility(View.GONE);
			holder.divider.setBackgroundResource(R.drawable.divider_blue);
		}
		return convertView;
	}

}

/*
 * Backs a list of lead pipeline categories, one row per CallFilter. setData replaces the whole
 * list on the UI thread and triggers a redraw. getView then inflates a row or reuses one, keeping
 * its child views in a ViewHolder stored as the view tag. A CallFilter with a category name shows
 * a count, its upper-cased name, a grey divider and a star rating chosen by its category; one
 * without a name collapses to a blue divider only.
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
 * getView upper-cases the category name with the default locale, which lint would otherwise flag.
 */
@SuppressLint("DefaultLocale")
public class LeadPipelineAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Top padding in pixels, read once from list_item_header_margin and applied only to the first
	 * row.
	 */
	private int headerPadding;
	private ArrayList<CallFilter> categoriesList = new ArrayList<CallFilter>();

	public LeadPipelineAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		headerPadding = activity.getResources().getDimensionPixelSize(
				R.dimen.list_item_header_margin);
	}

	@Override
	public int getCount() {
		return categoriesList.size();
	}

	@Override
	public CallFilter getItem(int position) {
		return categoriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set the categories list.
	 * 
	 * @param categoriesList
	 */
	public void setData(final ArrayList<CallFilter> categoriesList) {
		// The list is swapped and the adapter notified on the UI thread, so callers on any thread
		// can pass a new list; the reference is kept as given, not copied.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LeadPipelineAdapter.this.categoriesList = categoriesList;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_lead_pipeline, parent,
					false);
			holder = new ViewHolder();
			holder.listItem = (LinearLayout) view.findViewById(R.id.listItem);
			holder.txtCount = (TextView) view.findViewById(R.id.txtCount);
			holder.txtCategoryName = (TextView) view
					.findViewById(R.id.txtCategoryName);
			holder.divider = view.findViewById(R.id.dividerBottom);
			holder.contentLayout = (LinearLayout) view
					.findViewById(R.id.contentLayout);

			holder.ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
			holder.ratingBar2 = (RatingBar) view.findViewById(R.id.ratingBar2);
			holder.ratingBar3 = (RatingBar) view.findViewById(R.id.ratingBar3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Padding is set in both branches because a recycled view that was once row 0 would
		// otherwise keep its header gap.
		if (position == 0) {
			holder.listItem.setPadding(0, headerPadding, 0, 0);
		} else {
			holder.listItem.setPadding(0, 0, 0, 0);
		}

		CallFilter item = categoriesList.get(position);
		if (!TextUtils.isEmpty(item.getCategoryName())) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.txtCount.setText(String.valueOf(item.getCount()));
			holder.txtCategoryName.setText(item.getCategoryName()
					.toUpperCase());
			holder.divider.setBackgroundResource(R.drawable.divider_grey);
			
			// All three bars are hidden first so a reused row never keeps bars from its earlier
			// category; the switch then shows only what this category needs, e.g. STARS_4 shows
			// ratingBar3 alone with 4 of 4 stars filled.
			holder.ratingBar1.setVisibility(View.GONE);
			holder.ratingBar2.setVisibility(View.GONE);
			holder.ratingBar3.setVisibility(View.GONE);
			if (item.getCategory() != null) {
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
				// The lowest band shows all three bars, with ratingBar3 cut to a single empty
				// star.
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
			}
		} else {
			holder.contentLayout.setVisibility(View.GONE);
			holder.divider.setBackgroundResource(R.drawable.divider_blue);
		}
		return view;
	}

	public static class ViewHolder {
		LinearLayout listItem;
		TextView txtCount, txtCategoryName;
		View divider;

		LinearLayout contentLayout;
		RatingBar ratingBar1, ratingBar2, ratingBar3;
	}
}

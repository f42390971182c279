package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.HighFive;
import com.velmelix.db.entity.Newsfeed;
import com.velmelix.view.NewFeedItemView;

import java.util.ArrayList;

/**
 * Holds String headers mixed with Newsfeed items in one list.
 */
@SuppressLint("DefaultLocale")
public class NewsFeedAdapter extends BaseAdapter{

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private ArrayList<Object> items = new ArrayList<Object>();
	private Activity activity;
	private String role;
	private View.OnClickListener listener;
	private int headerPadding;
	private LayoutInflater inflater;
	private ArrayList<HighFive> highFiveList;

	public NewsFeedAdapter(Activity activity, String role, View.OnClickListener listener) {
		this.activity = activity;
		this.role = role;
		this.listener = listener;
		Resources resources = activity.getResources();
		headerPadding = resources.getDimensionPixelSize(R.dimen.list_item_header_margin);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}


	public void setData(ArrayList<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Object> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Any String element counts as a header, and everything else counts as a feed item.
		return (getItem(position) instanceof String) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static class ViewHolder {
		NewFeedItemView newFeedItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		ViewHolder viewHolder = null;
		Object feed = items.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Both types inflate the same layout. checkHeader and init run only at inflation, so
			// header and item views stay apart only through their view types.
			switch (viewType) {
			default:
				convertView = inflater.inflate(R.layout.list_item_new_feed, null);
				break;
			}
			viewHolder.newFeedItem = (NewFeedItemView)convertView.findViewById(R.id.newFeedItem); 
			viewHolder.newFeedItem.checkHeader(feed);
			viewHolder.newFeedItem.init();
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		boolean high5 = false;
		// A feed is high-fived when any entry matches both its ID and the current user's profile
		// ID. Headers never are.
		String userId = VectorApplication.getInstance().getProfile().getProfileId();
		if(highFiveList != null && highFiveList.size() > 0) {
			for (int i = 0; i < highFiveList.size(); i++) {
				if(!(feed instanceof String) && 
						((Newsfeed)feed).getId().equals(highFiveList.get(i).getFeedId()) &&
						userId.equals(highFiveList.get(i).getProfileId())){
					high5 = true;
				}
			}
		}
		
		viewHolder.newFeedItem.setData(feed, listener, high5);
		// Only the first row gets top padding. Others are reset to zero because views are
		// recycled.
		if(position == 0) {
			viewHolder.newFeedItem.setPadding(0, headerPadding, 0, 0);
		} else {
			viewHolder.newFeedItem.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}
	public int getUnreadMessageCount(){
		int count=0;
		for(Object feed : items){
			// Casts every element to Newsfeed, so a String header in the list throws
			// ClassCastException.
			if(!((Newsfeed)feed).getRead()){
				count++;
			}
		}
		return count;
	}


	public long getLastItemDate(){
		return items.size() > 0 ? Long.valueOf(((Newsfeed)items.get(items.size() - 1)).getDateTime()) : 0;
	}

	public Newsfeed getItemById(String id){
		for(Object feed : items){
			if(!(feed instanceof String) && id.equals(((Newsfeed)feed).getId())){
				return (Newsfeed)feed;
			}
		}
		// An unknown ID returns a new empty Newsfeed, never null.
		return new Newsfeed();
	}

	public ArrayList<HighFive> getHighFiveList() {
		return highFiveList;
	}

	public void setHighFiveList(ArrayList<HighFive> highFiveList) {
		// Redraws so the high-five state of each row follows the new list.
		this.highFiveList = highFiveList;
		notifyDataSetChanged();
	}
}

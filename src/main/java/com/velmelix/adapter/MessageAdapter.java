/*
 * Shows a chat-style list of messages, choosing a left or right layout for each message from the
 * viewer's role and the sender's role. Messages arrive through add, setData or addData, and each
 * of these notifies the list. getView then inflates the layout that matches getItemViewType and
 * fills in the sender photo, text, optional sender name and a formatted time.
 * getUnreadMessageCount and getLastItemDate read the same list for callers.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Profile;
import com.velmelix.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter{

	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	
	/**
	 * The time prints as month/day/year on a 12-hour clock, and getView lowercases it so the
	 * marker reads am or pm.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy - hh:mm a", Locale.US);
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;
	private String role;
	private ArrayList<Message> items = new ArrayList<Message>();

	public MessageAdapter(Context context, String role) {
		this.context=context;
		this.role = role;
		inflater = LayoutInflater.from(context);
	}
	
	public void add(Message item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Message getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override 
	public int getViewTypeCount()
	{
		// This must match the two constants returned by getItemViewType so that ListView keeps
		// separate recycle pools for left and right rows.
		return 2;
	}

	@Override 
	public int getItemViewType(int position)
	{
		// For a manager viewer, messages sent by a manager go right and all others go left. For
		// any other viewer this flips, so a manager's message goes left.
		Message message = getItem(position);
		int type = TYPE_RIGHT;
		if(Profile.Role.ROLE_MANAGER.equals(role)) {
			type = Profile.Role.ROLE_MANAGER.equals(message.getSenderRole()) ? TYPE_RIGHT : TYPE_LEFT;
		} else {
			type = Profile.Role.ROLE_MANAGER.equals(message.getSenderRole()) ? TYPE_LEFT : TYPE_RIGHT;
		}
		return type;  
	}


	/**
	 * Stores the given list itself rather than a copy, so later add and addData calls also change
	 * the caller's list.
	 */
	public void setData(ArrayList<Message> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Message> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		ViewHolder viewHolder = null;
		// Because the view type decides the layout, a recycled view always has the layout for this
		// position's type and its holder can be reused as is.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (viewType) {
			case TYPE_LEFT:
				convertView = inflater.inflate(R.layout.list_item_message_left, null);
				break;
			case TYPE_RIGHT:
				convertView = inflater.inflate(R.layout.list_item_message_right, null);
				break;
			}
			viewHolder.userPhoto = (ImageView)convertView.findViewById(R.id.userPhoto);
			viewHolder.message = (TextView)convertView.findViewById(R.id.message);
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.dateTime = (TextView)convertView.findViewById(R.id.dateTime);
			viewHolder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Message message = getItem(position);
		imageLoader.DisplayImage(message.getFromProfilePhotoS3Uri(),
				viewHolder.userPhoto, imageLoader.SMALL_IMAGE_VAR, R.drawable.ic_frame_genericphoto);
		viewHolder.message.setText(message.getMessage());

		// A manager sees every sender's name. Other viewers see a "by" line only on messages a
		// manager sent, and no name otherwise.
		if(Profile.Role.ROLE_MANAGER.equals(role)) {
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(message.getFromProfileName());
		} else {
			if(!Profile.Role.ROLE_MANAGER.equals(role) && Profile.Role.ROLE_MANAGER.equals(message.getSenderRole())) {
				viewHolder.name.setVisibility(View.VISIBLE);
				viewHolder.name.setText(context.getString(R.string.by) + " " + message.getFromProfileName());
			} else {
				viewHolder.name.setVisibility(View.GONE);
			}
		}

		Calendar calendar = Calendar.getInstance();
		// The stored date string is parsed as epoch milliseconds.
		calendar.setTimeInMillis(Long.valueOf(message.getDateTime()));
		viewHolder.dateTime.setText(timeFormat.format(calendar.getTime()).toLowerCase());

		return convertView;
	}

	
	public int getUnreadMessageCount(){
		int count=0;
		for(Message m :items){
				if(!m.isMessageRead()){
					count++;
				}
			}
		return count;
	}
	
	public long getLastItemDate(){
		// Returns 0 for an empty list, otherwise the last item's time in milliseconds.
		return items.size() > 0 ? Long.valueOf(items.get(items.size() - 1).getDateTime()) : 0;
	}

	class ViewHolder {
		ImageView userPhoto;
		TextView dateTime;
		TextView name;
		TextView message;
		View divider;
	}
}

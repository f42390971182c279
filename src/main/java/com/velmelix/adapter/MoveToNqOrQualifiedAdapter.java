/*
 * Lists demos, each with an action that marks it as moved, either to NQ or to qualified depending
 * on a flag fixed at construction. Clicking a row's move button adds the demo's ID to a set and
 * redraws the list. That row then hides its details and shows an undo bar, whose button removes
 * the ID again. The adapter itself handles both clicks and finds the row through the position
 * stored in each button's tag. Callers read the marked IDs through getMovedToIds.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class MoveToNqOrQualifiedAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater inflater;
	private ArrayList<Demo> items = new ArrayList<Demo>();
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
	/**
	 * One calendar and one formatter are reused for every row rather than created per bind.
	 */
	private Calendar calendar=Calendar.getInstance();
	/**
	 * IDs of demos marked as moved. Because this is a set, pressing move twice for the same demo
	 * stores the ID only once.
	 */
	private HashSet<String> movedToIds = new HashSet<String>();
	private Context context;
	private Boolean isMovingToNq=true;
	
	
	public MoveToNqOrQualifiedAdapter(Context context,Boolean isMovingToNq) {
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.isMovingToNq=isMovingToNq;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setItems(ArrayList<Demo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public Demo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_move_to, null);
			viewHolder.customerName = (TextView) convertView.findViewById(R.id.value);
			viewHolder.date = (TextView) convertView.findViewById(R.id.key);
			viewHolder.undo = (TextView) convertView.findViewById(R.id.btnUndo);
			viewHolder.undoMoveToText = (TextView) convertView.findViewById(R.id.undoMoveToText);
			viewHolder.btnMoveTo = (LinearLayout) convertView.findViewById(R.id.btnMoveTo);
			viewHolder.listItem = (LinearLayout) convertView.findViewById(R.id.container);
			viewHolder.undoItem = (LinearLayout) convertView.findViewById(R.id.undoLayout);
			viewHolder.icMoveTo = (ImageView) convertView.findViewById(R.id.icMoveTo);
			// The icon and undo text depend only on the direction flag, which is fixed at
			// construction, so setting them once at inflation is enough.
			if(isMovingToNq){
				viewHolder.icMoveTo.setImageResource(R.drawable.ic_movetonq);
				viewHolder.undoMoveToText.setText(R.string.moved_to_nq);
			}
			else{
				viewHolder.icMoveTo.setImageResource(R.drawable.ic_pay_approved);
				viewHolder.undoMoveToText.setText(R.string.moved_to_qualified);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Demo item = getItem(position);
		viewHolder.customerName.setText(item.getAttachedName());
		// The start time is stored as a string of epoch milliseconds.
		calendar.setTimeInMillis(Long.valueOf(item.getStartTime()));
		viewHolder.date.setText(timeFormat.format(calendar.getTime()).toLowerCase(Locale.US));
		
		viewHolder.undo.setText(Html.fromHtml(context.getString(R.string.undo)));
		viewHolder.undo.setOnClickListener(this);
		// The position is tagged again on every bind because recycled views move between
		// positions, and onClick reads it back.
		viewHolder.undo.setTag(position);
		viewHolder.btnMoveTo.setTag(position);
		viewHolder.btnMoveTo.setOnClickListener(this);
		// Rows whose demo ID is in the set show only the undo bar.
		if(movedToIds.contains(item.getId())){
			viewHolder.listItem.setVisibility(View.GONE);
			viewHolder.undoItem.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.listItem.setVisibility(View.VISIBLE);
			viewHolder.undoItem.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the live set rather than a copy, so a change made by either side is seen by the
	 * other.
	 */
	public HashSet<String> getMovedToIds() {
		return movedToIds;
	}

	class ViewHolder {
		TextView customerName;
		TextView date;
		TextView undo;
		TextView undoMoveToText;
		LinearLayout btnMoveTo;
		ImageView icMoveTo;
		
		LinearLayout listItem;	
		LinearLayout undoItem;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views carry their row's position as an Integer tag set in getView.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		
		case R.id.btnUndo:
			movedToIds.remove(getItem(position).getId());
			notifyDataSetChanged();
			break;
		case R.id.btnMoveTo:
			movedToIds.add(getItem(position).getId());
			notifyDataSetChanged();
			break;
		}
		
	}
}

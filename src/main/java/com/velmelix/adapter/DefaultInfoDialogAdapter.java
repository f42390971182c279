/*
 * Builds dialog list rows from InfoDialogItem entries, each showing text loaded from a string
 * resource, an optional pair of images, and an optional gravity and text size. The text size comes
 * from a dimension resource id held by the adapter, set at construction or through setTextSize,
 * with 0 meaning the row layout's own size. Rows are recycled through a ViewHolder kept in the row
 * tag.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.InfoDialogItem;

import java.util.ArrayList;

public class DefaultInfoDialogAdapter extends BaseAdapter implements ListAdapter {
	
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<InfoDialogItem> messages = null;
	private boolean isEditMode = false;
	private int textSizeDimensId = 0;

	public DefaultInfoDialogAdapter(Activity activity, ArrayList<InfoDialogItem> messages) {
		this(activity, messages, 0);
	}
	
	public DefaultInfoDialogAdapter(Activity activity, ArrayList<InfoDialogItem> messages, int textSizeDimensId) {
		this.activity = activity;
		this.messages = messages;
		this.textSizeDimensId = textSizeDimensId;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public InfoDialogItem getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isEditMode(){
		return this.isEditMode;
	}
	
	public static class ViewHolder {
		TextView text;
		ImageView image, image1;
		LinearLayout imgLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.default_info_dialog_row, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.imgLayout);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		InfoDialogItem infoDialogItem = messages.get(position);
		// A gravity of -1 leaves the row's current gravity, which on a recycled row is whatever
		// the previous entry set.
		if(infoDialogItem.textGravity != -1)
			holder.text.setGravity(infoDialogItem.textGravity);
		// A zero image id hides both images and their layout; otherwise the second image is drawn
		// from getTextResId1.
		if(infoDialogItem.getImageResId() != 0)
		{
			holder.image.setVisibility(View.VISIBLE);
			holder.image1.setVisibility(View.VISIBLE);
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.image.setImageResource(infoDialogItem.getImageResId());
			holder.image1.setImageResource(infoDialogItem.getTextResId1());
		}
		else
		{
			holder.image.setVisibility(View.GONE);
			holder.image1.setVisibility(View.GONE);
			holder.imgLayout.setVisibility(View.GONE);
		}
		// getText keeps any styling in the string resource, unlike getString.
		holder.text.setText(activity.getText(infoDialogItem.getTextResId()));
		if(textSizeDimensId!=0)
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(textSizeDimensId));
		return convertView;
	}
	
	public void setTextSize(int textSizeDimensId){
		// Nothing is refreshed here; the new size applies to rows bound afterwards.
		this.textSizeDimensId = textSizeDimensId;
	}
}

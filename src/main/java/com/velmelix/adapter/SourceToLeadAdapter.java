/*
 * Backs one tab's list of lead sources. Each row shows a source's name and three contact icons,
 * one each for SMS, email and phone, in a disabled, selected or default state. On SMS, FB and
 * EMAIL tabs the rows can be checked. Tapping a row's checkable area toggles its id in selectedIds
 * and turns the shared new-message button on while this adapter has any selection. The arrow opens
 * the records screen for that source. setData replaces the list on the UI thread and drops all
 * selections.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.SourceOrLeadRecordsActivity;
import com.velmelix.aeva.SourceToLeadFragment;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class SourceToLeadAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	private ArrayList<LeadSource> sourcesList;
	private LayoutInflater inflater;
	private ImageView btnNewMessage;
	private LeadSource.ContactType pageType = LeadSource.ContactType.ALL;
	/**
	 * Replaced with a LinkedHashSet in the constructor, so the selected ids keep the order in
	 * which they were checked.
	 */
	private HashSet<String> selectedIds = new HashSet<String>();
	/**
	 * Fixed for the adapter's lifetime, so each row view is set up for checking only once, when it
	 * is inflated.
	 */
	private boolean checkable = false;

	public SourceToLeadAdapter(Activity activity,
			ArrayList<LeadSource> sourcesList, LeadSource.ContactType pageType,
			ImageView btnNewMessage) {
		super();
		this.activity = activity;
		this.sourcesList = sourcesList;
		this.pageType = pageType;
		if (pageType == LeadSource.ContactType.SMS
				|| pageType == LeadSource.ContactType.FB
				|| pageType == LeadSource.ContactType.EMAIL) {
			checkable = true;
		}
		this.btnNewMessage = btnNewMessage;
		this.selectedIds = new LinkedHashSet<String>();
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return sourcesList.size();
	}

	@Override
	public LeadSource getItem(int position) {
		return sourcesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the source id.
		return position;
	}

	/**
	 * Runs on the UI thread. It clears the selection before swapping the list so ids from the old
	 * list are not carried over. It does not touch btnNewMessage; the pager adapter disables that
	 * button itself before refreshing.
	 */
	public void setData(final ArrayList<LeadSource> sourcesList) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectedIds.clear();
				SourceToLeadAdapter.this.sourcesList = sourcesList;
				SourceToLeadAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Visibility, padding and the arrow listener are set only for new views. This holds
		// because checkable cannot change between recycled uses of a row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_source_to_lead,
					parent, false);
			holder = new ViewHolder();
			holder.listItem = (CheckableRelativeLayout) convertView
					.findViewById(R.id.listItem);
			holder.checkableLayout = (LinearLayout) convertView
					.findViewById(R.id.checkableLayout);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.name = (TextView) convertView
					.findViewById(R.id.txtSourceName);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.imgArrow);
			holder.imgSms = (ImageView) convertView.findViewById(R.id.imgSms);
			holder.imgEmail = (ImageView) convertView.findViewById(R.id.imgEmail);
			holder.imgCall = (ImageView) convertView.findViewById(R.id.imgCall);
			holder.imgArrow.setOnClickListener(this);
			if (checkable) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				// With no checkbox shown, the row content is shifted right by a dimension resource
				// so the name does not start at the edge.
				int leftPadding = activity.getResources().getDimensionPixelSize(R.dimen.list_item_source_to_lead_left_padding);
				holder.checkableLayout.setPadding(leftPadding, 0, 0, 0);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LeadSource source = sourcesList.get(position);
		holder.name.setText(source.getName());
		// Stores the source id on the holder so onClick can tell which source a tapped view
		// belongs to.
		holder.itemId = source.getId();
		if (checkable) {
			// A recycled row keeps the previous source's checked state, so the state is always
			// reset from selectedIds.
			boolean isChecked = selectedIds.contains(source.getId());
			holder.checkBox.setChecked(isChecked);
			holder.listItem.setChecked(isChecked);
			holder.checkableLayout.setOnClickListener(this);
		} else {
			// A reused view is never a checkable row on a non-checkable page, but the listener is
			// cleared so taps on that area do nothing.
			holder.checkableLayout.setOnClickListener(null);
		}
		// Both tags point to the holder, and onClick reads the holder back from whichever view was
		// tapped.
		holder.checkableLayout.setTag(holder);
		holder.imgArrow.setTag(holder);

		// Each status has three values: null means the channel is unavailable (disabled icon),
		// true means already contacted (selected icon), false means not yet contacted (default
		// icon).
		Boolean smsStatus = source.getContactedBySms();
		if (smsStatus == null) {
			holder.imgSms.setImageResource(R.drawable.ic_source_message_disabled);
		} else if (smsStatus) {
			holder.imgSms.setImageResource(R.drawable.ic_source_message_selected);
		} else {
			holder.imgSms.setImageResource(R.drawable.ic_source_message_default);
		}

		Boolean emailStatus = source.getContactedByEmail();
		if (emailStatus == null) {
			holder.imgEmail.setImageResource(R.drawable.ic_source_mail_disabled);
		} else if (emailStatus) {
			holder.imgEmail.setImageResource(R.drawable.ic_source_mail_selected);
		} else {
			holder.imgEmail.setImageResource(R.drawable.ic_source_mail_default);
		}

		Boolean callStatus = source.getContactedByPhone();
		if (callStatus == null) {
			holder.imgCall.setImageResource(R.drawable.ic_source_phone_disabled);
		} else if (callStatus) {
			holder.imgCall.setImageResource(R.drawable.ic_source_phone_selected);
		} else {
			holder.imgCall.setImageResource(R.drawable.ic_source_phone_default);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder item = (ViewHolder) v.getTag();
		// Any other click comes from checkableLayout, the only other view that has this listener.
		if (v.getId() == R.id.imgArrow) {
			Intent intent = new Intent(activity, SourceOrLeadRecordsActivity.class);
			intent.putExtra("user_id", item.itemId);
			intent.putExtra("user_is_lead", false);
			activity.startActivityForResult(intent, SourceToLeadFragment.START_SOURCE_TO_LEAD_PROCESS_ACTIVITY);
		} else {
			// Toggles from the checkbox's current state. For example, an unchecked row becomes
			// checked, its id is added and the button is enabled. Unchecking the last selected row
			// empties the set and disables the button.
			boolean isChecked = item.checkBox.isChecked();
			item.listItem.setChecked(!isChecked);
			item.checkBox.setChecked(!isChecked);
			if (!isChecked) {
				selectedIds.add(item.itemId);
			} else {
				selectedIds.remove(item.itemId);
			}
			if (containSelectedItems()) {
				btnNewMessage.setEnabled(true);
			} else {
				btnNewMessage.setEnabled(false);
			}
		}
	}

	public boolean containSelectedItems() {
		return (selectedIds.size() > 0);
	}

	/**
	 * Returns sources in list order, not in the order they were checked.
	 */
	public ArrayList<LeadSource> getSelectedSourcesList() {
		ArrayList<LeadSource> newList = new ArrayList<LeadSource>();
		for (LeadSource source : sourcesList) {
			if (selectedIds.contains(source.getId())) {
				newList.add(source);
			}
		}
		return newList;
	}

	/**
	 * Returns the adapter's own set, so changes made by the caller change the selection.
	 */
	public HashSet<String> getSelectedSourcesListIds() {
		return selectedIds;
	}

	public LeadSource.ContactType getPageType() {
		return pageType;
	}

	static class ViewHolder {
		CheckableRelativeLayout listItem;
		LinearLayout checkableLayout;
		CheckBox checkBox;
		TextView name;
		ImageView imgSms;
		ImageView imgEmail;
		ImageView imgCall;
		ImageView imgArrow;
		String itemId;
	}
}

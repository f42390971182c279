/*
 * Lists contacts from a cursor and lets the user mark each one as a lead source or a lead, or, in
 * edit mode, check several rows. Outside edit mode each row has two radio buttons, and tapping one
 * writes the contact's type and referral fields, plus the owner type of its phone numbers and
 * email addresses, through the ContentResolver. It then records the id in selectedSourcesIds or
 * selectedLeadsIds so bindView can restore the choice. In edit mode rows carry check boxes whose
 * ids are kept in selectedIds and whose count goes to the ItemSelectListener. The view type
 * follows isEditMode, so switching it with setEditMode makes the list inflate rows of the other
 * layout.
 */
package com.velmelix.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SourceOrLeadAdapter extends CursorAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private RecordOpenListener listenerOpenRecord;
	private ItemSelectListener itemSelectListener;
	private boolean isEditMode = false;
	/**
	 * Ids checked in edit mode, kept in first-checked order with one entry per id.
	 */
	private LinkedHashSet<String> selectedIds;
	/**
	 * Read once in the constructor; its id is written as the referrer whenever a contact is made a
	 * lead.
	 */
	private Profile profile;
	/**
	 * Ids marked as lead through the radio buttons; bindView reads this list and
	 * selectedSourcesIds to restore each row's choice.
	 */
	private ArrayList<String> selectedLeadsIds;
	private ArrayList<String> selectedSourcesIds;
	private Context context;

	private StoreRecordsHelper storeRecordsHelper;

	/**
	 * Lower-cased search text used to bold matches in names.
	 */
	private String searchString;

	public SourceOrLeadAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.context = context;
		this.selectedIds = new LinkedHashSet<String>();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		profile = VectorApplication.getInstance().getProfile();
		selectedLeadsIds = new ArrayList<String>();
		selectedSourcesIds = new ArrayList<String>();
		storeRecordsHelper = new StoreRecordsHelper(
				this.context.getContentResolver());
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getSelectedLeadsIds() {
		return selectedLeadsIds;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the mode so a recycled row is reused only for the layout it was built
		// with: type 1 in edit mode, 0 otherwise.
		return isEditMode ? 1 : 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SourceOrLeadAdapter.ViewHolder item = (SourceOrLeadAdapter.ViewHolder) view
				.getTag();
		// Column 3 is shown as the name and column 1 serves as the row id.
		String name = cursor.getString(3);
		item.name.setText(getSpannedName(name));
		item.itemId = cursor.getString(1);

		// The check state is set both ways on every bind because a recycled row would otherwise
		// keep another contact's state.
		if (isEditMode) {
			item.checkBox.setTag(cursor.getString(1));
			if (selectedIds.contains(cursor.getString(1))) {
				item.checkBox.setChecked(true);
				item.listItem.setChecked(true);
			} else {
				item.checkBox.setChecked(false);
				item.listItem.setChecked(false);
			}
		} else {
			// The sources list is checked first, so an id found in both lists shows as source; an
			// id in neither list passes 0 to check.
			if (selectedSourcesIds.contains(item.itemId)) {
				item.radioGroup.check(R.id.rButtonSource);
			} else if (selectedLeadsIds.contains(item.itemId)) {
				item.radioGroup.check(R.id.rButtonLead);
			} else {
				item.radioGroup.check(0);
			}

			// Both radio buttons carry the row id as their tag and send clicks to onClick; this is
			// repeated on each bind because the row may have been recycled for another contact.
			item.rButtonSource
					.setTag(cursor.getString(1));
			item.rButtonLead.setTag(cursor.getString(1));
			item.rButtonSource.setOnClickListener(this);
			item.rButtonLead.setOnClickListener(this);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		SourceOrLeadAdapter.ViewHolder holder = new ViewHolder();

		View view = null;
		// Only the layout for the current mode is built, so a holder lacks the views of the other
		// mode.
		if (isEditMode) {
			view = inflater.inflate(R.layout.list_item_merge_delete, null);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			holder.listItem = (CheckableRelativeLayout) view;
		} else {
			view = inflater.inflate(R.layout.list_item_source_or_lead, null);
			holder.rButtonLead = (RadioButton) view
					.findViewById(R.id.rButtonLead);
			holder.rButtonSource = (RadioButton) view
					.findViewById(R.id.rButtonSource);
			holder.radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

			if (selectedSourcesIds.contains(holder.itemId)) {
				holder.rButtonSource.setChecked(true);
			} else if (selectedLeadsIds.contains(holder.itemId)) {
				holder.rButtonLead.setChecked(true);
			} else {
				holder.rButtonSource.setChecked(false);
				holder.rButtonLead.setChecked(false);
			}

		}
		holder.name = (TextView) view.findViewById(R.id.txtSourceName);

		// Row clicks reach onClick, which reacts only when the row's id is R.id.listItem.
		view.setOnClickListener(this);
		view.setTag(holder);
		return view;

	}

	@Override
	public void onClick(View v) {

		ContentValues values = new ContentValues();

		switch (v.getId()) {

			case R.id.listItem:
				ViewHolder h = (ViewHolder) v.getTag();
				// In edit mode a tap flips the check box, copies its state to the row, updates
				// selectedIds and reports the new count.
				if (isEditMode) {
					h.checkBox.setChecked(!h.checkBox.isChecked());
					h.listItem.setChecked(h.checkBox.isChecked());
					if (h.checkBox.isChecked()) {
						selectedIds.add(h.itemId);
					} else {
						selectedIds.remove(h.itemId);
					}
					if (itemSelectListener != null) {
						itemSelectListener.onItemSelect(selectedIds.size());
					}
				} else {
					// Outside edit mode a tap only reports the contact id from the lead button's
					// tag and whether that button is checked; nothing is written.
					if (listenerOpenRecord != null) {
						String contactId = (String) h.rButtonLead.getTag();
						if (h.rButtonLead.isChecked()) {
							listenerOpenRecord.onRecordSelected(contactId, true);
						} else {
							listenerOpenRecord
									.onRecordSelected(contactId, false);
						}
					}
				}
				break;

			case R.id.rButtonSource:
				String contactId = (String) v.getTag();
				// Making a contact a lead source: type 0, no referrer id or type, relation 0, all
				// keyed by the id in the button's tag.
				values.put(ContactDbSchema.Columns.USER_TYPE.getName(), 0);
				values.putNull(ContactDbSchema.Columns.REFERRED_BY_ID.getName());
				values.putNull(ContactDbSchema.Columns.REFERRED_BY_TYPE.getName());
				values.put(ContactDbSchema.Columns.RELATION_ID.getName(), 0);
				context.getContentResolver().update(ContactDbSchema.CONTENT_URI, values,
						ContactDbSchema.Columns.ID.getName() + "=?",
						new String[]{contactId});
				//Getting contact's phones,update owner type to LeadSource
				values.clear();
				// Phone rows owned by this contact are relabelled with the simple class name of
				// LeadSource, and email rows likewise below.
				values.put(PhoneNumberDbSchema.Columns.OWNER_TYPE.getName(), LeadSource.class.getSimpleName());
				context.getContentResolver().update(PhoneNumberDbSchema.CONTENT_URI, values,
						PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?",
						new String[]{contactId});
				//Getting contact's emails,update owner type to LeadSource
				values.clear();
				values.put(EmailAddressDbSchema.Columns.OWNER_TYPE.getName(), LeadSource.class.getSimpleName());
				context.getContentResolver().update(EmailAddressDbSchema.CONTENT_URI, values,
						EmailAddressDbSchema.Columns.OWNER_ID.getName() + "=?",
						new String[]{contactId});

				// Adding to one list and removing from the other keeps a contact in only one of
				// them, so bindView shows a single choice.
				selectedSourcesIds.add(contactId);
				selectedLeadsIds.remove(contactId);
				break;

			case R.id.rButtonLead:
				contactId = (String) v.getTag();
				// Making a contact a lead: type 1, referred by the profile's id with referral type
				// lead_source.
				values.put(ContactDbSchema.Columns.USER_TYPE.getName(), 1);
				values.put(ContactDbSchema.Columns.REFERRED_BY_ID.getName(), profile.getId());
				values.put(ContactDbSchema.Columns.REFERRED_BY_TYPE.getName(), Lead.ReferredType.lead_source.toString());
				context.getContentResolver().update(ContactDbSchema.CONTENT_URI, values,
						ContactDbSchema.Columns.ID.getName() + "=?",
						new String[]{contactId});
				values.clear();
				// Second update: every contact whose REFERRED_BY_ID equals this contact's id is
				// re-pointed to the profile's id.
				values.put(ContactDbSchema.Columns.REFERRED_BY_ID.getName(), profile.getId());
				context.getContentResolver().update(ContactDbSchema.CONTENT_URI, values,
						ContactDbSchema.Columns.REFERRED_BY_ID.getName() + "=?",
						new String[]{contactId});
				//Getting contact's phones,update owner type to Lead
				values.clear();
				// Phone rows, then email rows, owned by this contact are relabelled with the
				// simple class name of Lead.
				values.put(PhoneNumberDbSchema.Columns.OWNER_TYPE.getName(), Lead.class.getSimpleName());
				context.getContentResolver().update(PhoneNumberDbSchema.CONTENT_URI, values,
						PhoneNumberDbSchema.Columns.OWNER_ID.getName() + "=?",
						new String[]{contactId});
				//Getting contact's emails,update owner type to Lead
				values.clear();
				values.put(EmailAddressDbSchema.Columns.OWNER_TYPE.getName(), Lead.class.getSimpleName());
				context.getContentResolver().update(EmailAddressDbSchema.CONTENT_URI, values,
						EmailAddressDbSchema.Columns.OWNER_ID.getName() + "=?",
						new String[]{contactId});

				// Same bookkeeping as for sources, mirrored, so the id sits only in
				// selectedLeadsIds.
				selectedLeadsIds.add(contactId);
				selectedSourcesIds.remove(contactId);
				break;
		}
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Entering edit mode empties selectedIds, while leaving it keeps them. notifyDataSetChanged
	 * makes the list rebind, and with the new view type it inflates the other layout.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		if (isEditMode) {
			selectedIds.clear();
		}
		notifyDataSetChanged();
	}

	public ItemSelectListener getItemSelectListener() {
		return itemSelectListener;
	}

	public void setItemSelectListener(ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	static class ViewHolder {
		CheckBox checkBox;
		CheckableRelativeLayout listItem;
		TextView name;
		String itemId;

		RadioButton rButtonSource;
		RadioButton rButtonLead;
		RadioGroup radioGroup;
	}

	public LinkedHashSet<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Replaces the set the adapter reads and writes; rows show the change at their next bindView.
	 */
	public void setSelectedIds(LinkedHashSet<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public RecordOpenListener getListenerOpenRecord() {
		return listenerOpenRecord;
	}

	public void setListenerOpenRecord(RecordOpenListener listenerOpenRecord) {
		this.listenerOpenRecord = listenerOpenRecord;
	}

	public interface ItemSelectListener {
		public void onItemSelect(int selectedItemCount);
	}

	public interface RecordOpenListener {
		public void onRecordSelected(String id, boolean isChecked);
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		// Stored lower-cased so getSpannedName can compare it with lower-cased names; a null
		// argument throws NullPointerException.
		this.searchString = searchString.toLowerCase();
	}

	/**
	 * With no search text the name is returned unchanged, null becoming an empty builder.
	 * Otherwise each non-overlapping match is bolded, ignoring case: for "Bob Bobby" and search
	 * "bob", indexOf on "bob bobby" finds 0, then from 3 finds 4, then from 7 finds nothing, so
	 * spans 0–3 and 4–7 are bold.
	 */
	private SpannableStringBuilder getSpannedName(String source) {
		if (!TextUtils.isEmpty(searchString)) {
			SpannableStringBuilder strBuilder = null;
			int startIndex = 0;
			// check if string is not empty
			if (!TextUtils.isEmpty(source)) {
				// build spannable from source
				strBuilder = new SpannableStringBuilder(source);
				do {
					// get index of the next match
					startIndex = source.toLowerCase().indexOf(searchString, startIndex);
					if (startIndex != -1) {
						// make match substring bold
						strBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
								startIndex + searchString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Resuming after the match's end keeps matches from overlapping and lets
						// the loop finish.
						startIndex = startIndex + searchString.length();
					}
				} while (startIndex != -1);
			} else {
				strBuilder = new SpannableStringBuilder("");
			}
			return strBuilder;
		}
		// build spannable from source
		return new SpannableStringBuilder(source == null ? "" : source);
	}

	public void setSelectedLeadsIds(ArrayList<String> selectedLeadsIds) {
		this.selectedLeadsIds = selectedLeadsIds;
	}

	public ArrayList<String> getSelectedSourcesIds() {
		return selectedSourcesIds;
	}

	public void setSelectedSourcesIds(ArrayList<String> selectedSourcesIds) {
		this.selectedSourcesIds = selectedSourcesIds;
	}

	/**
	 * Replaces all three collections with new empty ones rather than clearing them, so collections
	 * obtained earlier from the getters keep their old contents.
	 */
	public void clearSelectedIds() {
		setSelectedLeadsIds(new ArrayList<String>());
		setSelectedSourcesIds(new ArrayList<String>());
		setSelectedIds(new LinkedHashSet<String>());
	}

}

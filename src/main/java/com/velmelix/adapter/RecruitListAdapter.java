/*
 * Shows recruit records from a database cursor as list rows, in either a normal mode or an edit
 * mode that uses a different row layout. newView inflates the layout for the current mode and
 * caches its child views in a ViewHolder stored as the row's tag. bindView fills that holder from
 * the cursor row, collapsing or expanding the row according to expandedPos. The adapter is the
 * click listener for its clickable children, and onClick dispatches on the view id: it toggles
 * selection, expands or collapses a row, forwards edit requests, or writes best-to-call and
 * relation changes through the content resolver and requeries the cursor. Selection state lives in
 * two string sets, one per mode, filled from row tags.
 */
package com.velmelix.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.aeva.recruiting.RecruitListFragment;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Recruit;
import com.velmelix.formatter.PhoneFormatter;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.view.CheckableLinearLayout;

import java.util.LinkedHashSet;
import java.util.Locale;

@SuppressWarnings({ "deprecation" })
public class RecruitListAdapter extends CursorAdapter implements View.OnClickListener {
	// Id, as a string, of the single row shown in expanded form; "-1" means no row is expanded, so
	// storing a new id collapses any previously expanded row on the next rebind.
	private String expandedPos = "-1";
	private LayoutInflater inflater;
	// Tag strings of rows checked in normal mode; the set passed to the constructor is kept by
	// reference, so the caller sees every change made here.
	private LinkedHashSet<String> selectedPos;
	// Tag strings of rows checked in edit mode; emptied each time edit mode is switched on.
	private LinkedHashSet<String> selectedIds;
	private SourceOrLeadAdapter.ItemSelectListener itemSelectListener;
	private RecruitListFragment.OnEditClickListener onEditClickListener;
	private ContentResolver cResolver;
	private PhoneFormatter phoneFormatter;
	private Context context;
	private boolean isEditMode = false;

	// The inflater is fetched once here and reused by every newView call, and the profile is read
	// from the application singleton at construction time.
	public RecruitListAdapter(Context context, Cursor cursor,
			boolean autoRequery, LinkedHashSet<String> recruitSelectedPos) {
		super(context, cursor, autoRequery);
		this.context = context;
		selectedIds = new LinkedHashSet<String>();
		this.selectedPos = recruitSelectedPos;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.profile = VectorApplication.getInstance().getProfile();
	}

	public LinkedHashSet<String> getSelectedPositions() {
		return this.selectedPos;
	}

	private String getPhoneLabel(PhoneNumber pNum) {
		StringBuffer returnStr = new StringBuffer();
		if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.CEL) {
			returnStr.append("mobile: ");
		} else if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.HOM) {
			returnStr.append("home: ");
		} else if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.WRK) {
			returnStr.append("work: ");
		} else {
			returnStr.append("other: ");
		}
		returnStr.append(phoneFormatter.format(pNum.getPhoneNumber()));
		return returnStr.toString();
	}

	// Picks the icon shown beside a phone number: cell, home or work for the matching type, and
	// the home icon for any other type. Every branch assigns, so the initial value is never what
	// gets returned.
	private int getPhoneImageResource(PhoneNumber pNum) {
		int returnInt = R.drawable.ic_phone_cell;
		if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.CEL) {
			returnInt = R.drawable.ic_phone_cell;
		} else if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.HOM) {
			returnInt = R.drawable.ic_phone_home;
		} else if (pNum.getPhoneNumberTypeEnum() == PhoneNumberType.WRK) {
			returnInt = R.drawable.ic_phone_work;
		} else {
			returnInt = R.drawable.ic_phone_home;
		}
		return returnInt;
	}
	private Profile profile;



	// Caches the child views of one row so bindView avoids repeated lookups; in edit mode only
	// listItem and txtRecruitName are filled and the other fields stay null.
	public static class ViewHolder {
		CheckableLinearLayout listItem;
		String itemId;
		LinearLayout expandedListItem;
		LinearLayout expandedInfoItem;
		LinearLayout expandOnLayout;
		LinearLayout expandOffLayout;
		LinearLayout starLayout;
		TextView txtRecruitName;
		TextView txtRecruitNameExpanded;
		TextView txtRelation;
		TextView txtFirstPhone;
		TextView txtSecondPhone;
		TextView txtEmail;
		LinearLayout editLayout;
		RadioButton rButtonFamily;
		RadioButton rButtonFriend;
		ImageView bestToCallStar;
	}


	
	// Single handler for the row controls, chosen by view id; the recruit id comes from the view's
	// tag and stays empty when the tag is null. For the star and radio-button cases the row is
	// updated in the database by _ID, then the list is notified and the cursor requeried so rows
	// show the stored value.
	@Override
	public void onClick(View v) {
		ContentValues contentValues = new ContentValues();
		String recruitId="";
		if (v.getTag()!=null){
		recruitId = v.getTag().toString();
		}
		cResolver = context.getContentResolver();
		storeHelper = new StoreRecordsHelper(cResolver);
		switch (v.getId()) {

		case R.id.listItem:
			// In edit mode a click toggles membership in selectedIds, otherwise in selectedPos;
			// the row's checked state follows the set and the listener gets the new count, e.g.
			// checking a third row reports 3.
			if (isEditMode) {
				if (selectedIds.contains(v.getTag().toString())) {
					selectedIds.remove(v.getTag().toString());
					((CheckableLinearLayout) v).setChecked(false);
				} else {
					selectedIds.add(v.getTag().toString());
					((CheckableLinearLayout) v).setChecked(true);
				}
				if (itemSelectListener != null) {
					itemSelectListener.onItemSelect(selectedIds.size());
				}
			} else {
				if (selectedPos.contains(v.getTag().toString())) {
					selectedPos.remove(v.getTag().toString());
					((CheckableLinearLayout) v).setChecked(false);
				} else {
					selectedPos.add(v.getTag().toString());
					((CheckableLinearLayout) v).setChecked(true);
				}
				if (itemSelectListener != null) {
					itemSelectListener.onItemSelect(selectedPos.size());
				}
			}

			break;
		case R.id.editLayout:
			if (onEditClickListener != null) {
				onEditClickListener.onEditClick(v.getTag().toString());
			}
			break;
		// Only one row can be expanded: storing its id and rebinding makes bindView show the
		// expanded form for that id alone.
		case R.id.expandOnLayout:
			this.expandedPos = v.getTag().toString();

			notifyDataSetChanged();
			break;
		case R.id.expandOffLayout:
			// Resetting to "-1" matches no recruit id, so every row is bound collapsed.
			this.expandedPos = "-1";
			notifyDataSetChanged();
			break;
		// Flips the star's enabled state and stores it as "1" or "0" in the best-to-call column;
		// bindView sets the same enabled flag from isBestToCall, so view and stored value stay in
		// step.
		case R.id.starLayout:
			View img = v.findViewById(R.id.bestToCallStar);
			boolean isEnabled = !img.isEnabled();
			img.setEnabled(isEnabled);
			contentValues.put(RecruitDbSchema.Columns.BEST_TO_CALL.getName(),
					isEnabled ? "1" : "0");
			cResolver.update(RecruitDbSchema.CONTENT_URI, contentValues, RecruitDbSchema.Columns._ID.getName()
					+ "=?",
					new String[] { recruitId });
			notifyDataSetChanged();
			// Reloads the cursor so rebinding reads the updated column; requery is the deprecated
			// Cursor call covered by the class annotation.
			this.getCursor().requery();
		break;
		// Relation type 0 means friend, matching the label bindView shows for 0; family is stored
		// as 1 below.
		case R.id.rButtonFriend:
			contentValues.put(RecruitDbSchema.Columns.RELATION_TYPE.getName(), 0);
			cResolver.update(RecruitDbSchema.CONTENT_URI, contentValues, RecruitDbSchema.Columns._ID.getName()
					+ "=?",
					new String[] { recruitId });
			notifyDataSetChanged();
			this.getCursor().requery();
			break;
		case R.id.rButtonFamily:
			contentValues.put(RecruitDbSchema.Columns.RELATION_TYPE.getName(), 1);
			cResolver.update(RecruitDbSchema.CONTENT_URI, contentValues, RecruitDbSchema.Columns._ID.getName()
					+ "=?",
					new String[] { recruitId });
			notifyDataSetChanged();
			this.getCursor().requery();
			break;
		}
	}

	public SourceOrLeadAdapter.ItemSelectListener getItemSelectListener() {
		return itemSelectListener;
	}

	public void setItemSelectListener(SourceOrLeadAdapter.ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	public RecruitListFragment.OnEditClickListener getOnEditClickListener() {
		return onEditClickListener;
	}

	public void setOnEditClickListener(RecruitListFragment.OnEditClickListener onEditClickListener) {
		this.onEditClickListener = onEditClickListener;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	// Switching mode changes getItemViewType, so the list asks newView for rows in the other
	// layout; entering edit mode starts with no selected ids.
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		if (isEditMode) {
			selectedIds.clear();
		}
		notifyDataSetChanged();
	}

	public LinkedHashSet<String> getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(LinkedHashSet<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	private StoreRecordsHelper storeHelper;

	// Fills a recycled row from the current cursor position. The expanded form is used only when
	// the recruit id equals expandedPos and edit mode is off; every other case shows the collapsed
	// row. Fields that exist only in the normal layout are touched only when isEditMode is false,
	// since the edit-mode holder leaves them null.
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {

		final ViewHolder itemHolder = (ViewHolder) convertView.getTag();
		final Recruit recruit = Recruit.fromCursor(cursor);

		if (recruit.getId().toString().equals(expandedPos) && !isEditMode) {
			itemHolder.listItem.setVisibility(View.GONE);
			itemHolder.expandedListItem.setVisibility(View.VISIBLE);
			itemHolder.expandedInfoItem.setVisibility(View.VISIBLE);
			 itemHolder.txtRecruitNameExpanded.setText(recruit.getFirstName()+" "+recruit.getLastName());
			itemHolder.rButtonFamily.setTag(recruit.getId().toString());
			itemHolder.rButtonFriend.setTag(recruit.getId().toString());
			itemHolder.rButtonFamily.setOnClickListener(this);
			itemHolder.rButtonFriend.setOnClickListener(this);
			itemHolder.starLayout.setOnClickListener(this);

			if (recruit.isBestToCall()) {
				itemHolder.bestToCallStar.setEnabled(true);
			} else {
				itemHolder.bestToCallStar.setEnabled(false);
			}
			itemHolder.starLayout.setTag(recruit.getId().toString());
			itemHolder.editLayout.setTag(recruit.getId().toString());
			itemHolder.editLayout.setOnClickListener(this);
			itemHolder.expandOffLayout.setOnClickListener(this);
			// The first phone is always shown with an icon from its label; the second phone and
			// email are hidden when empty.
			itemHolder.txtFirstPhone.setText(recruit.getPhoneNumber1());
			PhoneNumber pNum1 = new PhoneNumber();
			pNum1.setPhoneNumber(recruit.getPhoneNumber1());
			pNum1.setPhoneNumberType(recruit.getPhoneLabel1());
			int imageResId = getPhoneImageResource(pNum1);

			itemHolder.txtFirstPhone.setCompoundDrawablesWithIntrinsicBounds(
					imageResId, 0, 0, 0);
			itemHolder.txtSecondPhone.setText(recruit.getPhoneNumber2());
			// Both GONE and VISIBLE are set explicitly because a recycled row may still carry the
			// other state from a previous recruit.
			if (TextUtils.isEmpty(recruit.getPhoneNumber2())) {
				itemHolder.txtSecondPhone.setVisibility(View.GONE);
			} else {
				PhoneNumber pNum2 = new PhoneNumber();
				pNum2.setPhoneNumber(recruit.getPhoneNumber2());
				pNum2.setPhoneNumberType(recruit.getPhoneLabel2());
				itemHolder.txtSecondPhone.setText(pNum2.getPhoneNumber());

				imageResId = getPhoneImageResource(pNum2);
				itemHolder.txtSecondPhone
						.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0,
								0, 0);
				itemHolder.txtSecondPhone.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(recruit.getEmail())) {
				itemHolder.txtEmail.setVisibility(View.GONE);
			} else {
				itemHolder.txtEmail.setText("email: " + recruit.getEmail());
				itemHolder.txtEmail.setVisibility(View.VISIBLE);
			}
			
		} else {
			// The collapsed row is tagged with the recruit id so onClick can add it to or remove
			// it from the selection set.
			itemHolder.listItem.setTag(recruit.getId());
			if (isEditMode) {
				itemHolder.listItem.setChecked(selectedIds.contains(recruit
						.getId()));
			} else {
				itemHolder.listItem.setVisibility(View.VISIBLE);
				itemHolder.expandedListItem.setVisibility(View.GONE);
				itemHolder.expandedInfoItem.setVisibility(View.GONE);
				itemHolder.expandOnLayout.setTag(recruit.getId());
				// Relation 0 shows the friend string and any other value the family string,
				// upper-cased with US casing rules regardless of the device locale.
				itemHolder.txtRelation
						.setText(recruit.getRelationType() == 0 ? context
								.getString(R.string.friend).toUpperCase(
										Locale.US) : context.getString(
								R.string.family).toUpperCase(Locale.US));
				itemHolder.listItem.setChecked(selectedPos.contains(recruit
						.getId()));
			}

		}
		 itemHolder.txtRecruitName.setText(recruit.getFirstName()+" "+recruit.getLastName());
		// Checks the radio button matching the stored relation; skipped in edit mode because that
		// layout has no radio buttons.
		if (!isEditMode) {
			if (recruit.getRelationType() == 0) {
				itemHolder.rButtonFriend.setChecked(true);
			} else {
				itemHolder.rButtonFamily.setChecked(true);
			}
		}

	}



	

	// Inflates the layout for the current mode without a parent, looks up its children once into a
	// new ViewHolder and stores the holder as the view's tag, which bindView reads back.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGoup) {
		ViewHolder holder = new ViewHolder();
		View retView = null;
		if (isEditMode) {
			retView = inflater.inflate(
					R.layout.list_item_merge_personal_recruit_delete, null);
			holder.listItem = (CheckableLinearLayout) retView
					.findViewById(R.id.listItem);
			holder.txtRecruitName = (TextView) retView
					.findViewById(R.id.txtRecruitName);
			holder.listItem.setOnClickListener(this);
		} else {
			retView = inflater.inflate(R.layout.listitem_recruit, null);

			holder.listItem = (CheckableLinearLayout) retView
					.findViewById(R.id.listItem);
			holder.txtRecruitName = (TextView) retView
					.findViewById(R.id.txtRecruitName);
			holder.txtRecruitNameExpanded = (TextView) retView
					.findViewById(R.id.txtRecruitNameExpanded);
			holder.txtRelation = (TextView) retView
					.findViewById(R.id.txtRelation);
			holder.txtFirstPhone = (TextView) retView
					.findViewById(R.id.txtFirstPhone);
			holder.txtSecondPhone = (TextView) retView
					.findViewById(R.id.txtSecondPhone);
			holder.txtEmail = (TextView) retView.findViewById(R.id.txtEmail);
			holder.expandedListItem = (LinearLayout) retView
					.findViewById(R.id.expandedListItem);
			holder.expandOnLayout = (LinearLayout) retView
					.findViewById(R.id.expandOnLayout);
			holder.expandOffLayout = (LinearLayout) retView
					.findViewById(R.id.expandOffLayout);
			holder.expandedInfoItem = (LinearLayout) retView
					.findViewById(R.id.expandedInfoItem);
			holder.editLayout = (LinearLayout) retView
					.findViewById(R.id.editLayout);
			holder.starLayout = (LinearLayout) retView
					.findViewById(R.id.starLayout);
			holder.bestToCallStar = (ImageView) retView
					.findViewById(R.id.bestToCallStar);
			holder.rButtonFamily = (RadioButton) retView
					.findViewById(R.id.rButtonFamily);
			holder.rButtonFriend = (RadioButton) retView
					.findViewById(R.id.rButtonFriend);	

			// Reads the cursor's current row to preset the collapsed state and relation label;
			// bindView sets these again for each row it binds.
			final Recruit recruit = Recruit.fromCursor(cursor);
			holder.listItem.setVisibility(View.VISIBLE);
			holder.expandedListItem.setVisibility(View.GONE);
			holder.expandedInfoItem.setVisibility(View.GONE);
			holder.txtRelation
					.setText(recruit.getRelationType() == 0 ? context
							.getString(R.string.friend).toUpperCase(Locale.US)
							: context.getString(R.string.family).toUpperCase(
									Locale.US));
			holder.expandOnLayout.setOnClickListener(this);
			holder.listItem.setOnClickListener(this);

		}
		retView.setOnClickListener(this);
		retView.setTag(holder);
		return retView;
	}

public String getExpandedPos() {
		return expandedPos;
	}

	// Does not notify the list, so a new value shows only on the next rebind.
	public void setExpandedPos(String expandedPos) {
		this.expandedPos = expandedPos;
	}

	// Two row types, one per mode; getItemViewType returns the same type for every row, 1 in edit
	// mode and 0 otherwise, so the list never hands a row from one layout to bindView in the other
	// mode.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isEditMode ? 1 : 0;
	}

	// Adds a tag string to the normal-mode selection set directly, without changing any row's
	// checked state or calling the listener; the change shows on the next rebind.
	public void addSelectedPosition(String position) {
		selectedPos.add(position);
	}

	public void removeSelectedPosition(String position) {
		selectedPos.remove(position);
	}
}

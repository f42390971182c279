/*
 * Lets the user edit a list of phone numbers, each row holding a number field, a type spinner, a
 * delete button and a selection checkbox. addItem inflates a row into itemsContainer and appends a
 * matching ViewItem to items, and each removal takes out both, so an index in items equals the
 * child index in itemsContainer. Text and spinner edits write straight into the row's PhoneNumber.
 * Checking is steered by the shared flag selectAllowed, which onCheckedChanged clears once two
 * boxes are checked; getPhones and removeEmptyViews prune duplicate and empty rows.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class RecruitPhoneNumbersView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Pairs one row's checkbox with the PhoneNumber its fields edit; addItem always gives it a
	 * non-null phone.
	 */
	private class ViewItem {
		CheckBox checkbox;
		PhoneNumber phone;
	}

	/**
	 * Cleared once two boxes are checked; addItem reads it, and delete, unchecking and
	 * removeEmptyViews reset it, to decide whether a new check is kept.
	 */
	private boolean selectAllowed = true;
	
	LayoutInflater layoutInflater;
	
	LinearLayout itemsContainer;
	
	ArrayList<ViewItem> items = new ArrayList<ViewItem>();
	
	/**
	 * Labels for the type spinner; a position is mapped to and from PhoneNumberType by
	 * getNameFromPos and getTypeId, so this array's order must match those mappings.
	 */
	String[] phoneTypes;
	
	public RecruitPhoneNumbersView(Context context, AttributeSet attrs) {
		super(context, attrs);

		phoneTypes = getResources().getStringArray(R.array.phone_types);

		init();
	}

	private void init() {
		layoutInflater = LayoutInflater.from(getContext());
		
		layoutInflater.inflate(R.layout.view_recruit_phone_numbers, this);
		itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
		
		// Each tap appends a blank row, which addItem checks at once.
		findViewById(R.id.addMore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addItem(null);
			}
		});
	}
	
	/**
	 * Collects the non-empty numbers in row order and, as a side effect, deletes each later row
	 * whose PhoneNumber equals an earlier one by PhoneNumber's equals and hashCode. viewIndex
	 * counts only kept rows, so it stays the child index of the current row after earlier
	 * removals. Example: rows A, B, A give {A, B} and the third row is removed.
	 */
	public LinkedHashSet<PhoneNumber> getPhones() {
		LinkedHashSet<PhoneNumber> result = new LinkedHashSet<PhoneNumber>();
		int viewIndex = 0;
		for (Iterator<ViewItem> i = items.iterator(); i.hasNext();) {
			ViewItem item = i.next();
			if (item.phone != null && !TextUtils.isEmpty(item.phone.getPhoneNumber())) {
				boolean added = result.add(item.phone);
				if (!added ) {
					// DUPLICATES FOUND - WILL REMOVE DUPLICATED VIEW
					if (item.checkbox.isChecked()) {
						// If the dropped copy was checked, each earlier equal row is checked and
						// takes its type; the listener is detached meanwhile so onCheckedChanged
						// neither counts nor reverts that check.
						for (int anIndex = 0; anIndex < viewIndex; anIndex++) {
							if (items.get(anIndex).phone.equals(item.phone)) {
								items.get(anIndex).checkbox.setOnCheckedChangeListener(null);
								items.get(anIndex).checkbox.setChecked(true);
								items.get(anIndex).checkbox.setOnCheckedChangeListener(this);
								items.get(anIndex).phone.setPhoneNumberType(item.phone.getPhoneNumberType());
							}
						}
					}
					// The view goes by viewIndex and the item by Iterator.remove, which keeps the
					// loop valid while the list shrinks.
					itemsContainer.removeViewAt(viewIndex);
					i.remove();
				} else {
					viewIndex++;
				}
			} else {
				viewIndex++;
			}
		}
		return result;
	}
	
	/**
	 * Returns the items index of the first checked row with a non-empty number, or -1 if there is
	 * none.
	 */
	public int getFirstSelectedIndex() {
		int result = -1;
		for (int i = 0; i < items.size(); i++) {
			ViewItem item = items.get(i);
			if (item.checkbox.isChecked() && !TextUtils.isEmpty(item.phone.getPhoneNumber())) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Searches only after the first selected row; when that is -1 no checked non-empty row exists,
	 * so this also returns -1.
	 */
	public int getSecondSelectedIndex() {
		int firstSelectedIndex = getFirstSelectedIndex();
		int result = -1;
		if (items.size() > firstSelectedIndex + 1) {
			for (int i = firstSelectedIndex + 1; i < items.size(); i++) {
				ViewItem item = items.get(i);
				if (item.checkbox.isChecked() && !TextUtils.isEmpty(item.phone.getPhoneNumber())) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A null phone gets a blank PhoneNumber. The new row is always left checked; when
	 * selectAllowed is false all other rows are unchecked first.
	 */
	public void addItem(PhoneNumber phone) {
		final View view = layoutInflater.inflate(R.layout.list_item_phone_number, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height)));
		
		final ViewItem item = new ViewItem();
		
		Spinner phoneTypeSpinner = (Spinner) view.findViewById(R.id.phoneTypesSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, phoneTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phoneTypeSpinner.setAdapter(adapter);
		phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				item.phone.setPhoneNumberType(PhoneNumberType.getNameFromPos(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing a checked row frees a slot, so checking is allowed again.
				if (item.checkbox.isChecked()) {
					selectAllowed = true;
				}
				itemsContainer.removeView(view);
				items.remove(item);
			}
		});
		
		TextView phoneView = ((TextView) view.findViewById(R.id.phone));
		if (phone != null) {
			phoneView.setText(phone.getPhoneNumber());
		} else {
			phone = new PhoneNumber();
		}
		item.phone = phone;
		// Set only after item.phone is assigned, because the selection listener dereferences it.
		phoneTypeSpinner.setSelection(item.phone.getPhoneNumberTypeEnum().getTypeId());

		phoneView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				item.phone.setPhoneNumber(s.toString());
			}
		});

		CheckBox selected = (CheckBox) view.findViewById(R.id.selected);
		selected.setOnCheckedChangeListener(this);
		
		item.checkbox = selected;
		
		itemsContainer.addView(view);
		// The item joins items before setChecked below, so the count in onCheckedChanged includes
		// this box.
		items.add(item);
		
		if (selectAllowed) {
			selected.setChecked(true);
		} else {
			// Each uncheck re-enters onCheckedChanged and sets selectAllowed true, so the
			// following check is kept.
			unselectAllPhones();
			selected.setChecked(true);
		}
	}


	private void unselectAllPhones() {
		for (ViewItem item : items) {
			if (item.checkbox.isChecked()) {
				item.checkbox.setChecked(false);
			}
		}
	}

	public void setSelectedPhone(int position) {
		if (position >= 0 && items.size() > position) {
			items.get(position).checkbox.setChecked(true);
		}
	}

	/**
	 * Resets selection to at most two rows: first up to two rows of type CEL, then the earliest
	 * unchecked rows fill what is left. Example: HOME, CEL, WORK checks CEL, then HOME.
	 */
	public void setDefaultSelectedPhones() {
		for (ViewItem item : items) {
			item.checkbox.setChecked(false);
		}
		// priority for the first 2 CELL numbers or for the first 2 numbers in the list
		int allowedToSelect = 2;
		for (ViewItem item : items) {
			if (allowedToSelect > 0 && item.phone.getPhoneNumberTypeEnum() == PhoneNumberType.CEL) {
				allowedToSelect--;
				item.checkbox.setChecked(true);
			}
		}
		for (ViewItem item : items) {
			if (allowedToSelect > 0 && !item.checkbox.isChecked()) {
				allowedToSelect--;
				item.checkbox.setChecked(true);
			}
		}
	}
	
	/**
	 * Counts checked boxes, including the one just checked, and clears selectAllowed when the
	 * count reaches two. A check made while selectAllowed is false is reverted; that revert and
	 * any uncheck re-enter here with isChecked false and set selectAllowed true.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (selectAllowed) {
				int allowedToCheck = 2;
				int checkedCount = 0;
				for (ViewItem item : items) {
					if (item.checkbox.isChecked()) {
						checkedCount++;
					}
				}
				if (checkedCount >= allowedToCheck) {
					selectAllowed = false;
				}
			} else {
				buttonView.setChecked(false);
			}
		} else {
			selectAllowed = true;
		}		
	}

	/**
	 * Drops rows whose number is empty; i tracks the child index of the current row as in
	 * getPhones, and removing a checked row re-allows selection.
	 */
	public void removeEmptyViews() {
		int i = 0;
		for (Iterator<ViewItem> it = items.iterator(); it.hasNext();) {
			ViewItem item = it.next();
			if (TextUtils.isEmpty(item.phone.getPhoneNumber())) {
				itemsContainer.removeViewAt(i);
				if (item.checkbox.isChecked()) {
					selectAllowed = true;
				}
				it.remove();
			} else {
				i++;
			}
		}
	}

}

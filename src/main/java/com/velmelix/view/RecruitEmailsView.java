/*
 * Lets the user build a list of email addresses, one editable row each, with a checkbox per row
 * that addItem and onCheckedChanged try to keep to a single check. items and itemsContainer hold
 * the rows in the same order, so an index into one names the same row in the other, and each
 * removal updates both. The selectAllowed flag records whether a new check may be accepted:
 * onCheckedChanged clears it once a box is checked and sets it again when a box is unchecked, and
 * deleting a checked row sets it too. Each row's EmailAddress is updated from its text on every
 * edit, so getEmails and getSelectedIndex see the current text.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.EmailAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class RecruitEmailsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Position i in this list is child i of itemsContainer.
     */
    private ArrayList<ViewItem> items = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private LinearLayout itemsContainer;
    /**
     * Starts true with no rows; addItem and onCheckedChanged read it to hold the selection to one
     * box.
     */
    private boolean selectAllowed = true;

    public RecruitEmailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_recruit_emails, this);
        itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
        findViewById(R.id.addMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(null);
            }
        });
    }

    /**
     * Returns the non-blank addresses in row order with duplicates dropped as EmailAddress.equals
     * decides, and also deletes each duplicate row from the container and the list. i tracks the
     * container index and advances only past kept rows, so after a removal it already points at
     * the next row. Example: rows a, b, a give a result of a, b and leave two rows.
     */
    public LinkedHashSet<EmailAddress> getEmails() {
        LinkedHashSet<EmailAddress> result = new LinkedHashSet<>();
        Iterator<ViewItem> iterator = items.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            ViewItem item = iterator.next();
            if (item.email != null && !TextUtils.isEmpty(item.email.getEmail())) {
                if (!result.add(item.email)) {
                    // Moves a checked duplicate's selection onto the earlier equal row. The
                    // listener is detached first so the single-selection check cannot undo it, and
                    // it is reattached afterwards.
                    if (item.checkbox.isChecked()) {
                        for (int j = 0; j < i; j++) {
                            if (items.get(j).email.equals(item.email)) {
                                items.get(j).checkbox.setOnCheckedChangeListener(null);
                                items.get(j).checkbox.setChecked(true);
                                items.get(j).checkbox.setOnCheckedChangeListener(this);
                            }
                        }
                    }
                    itemsContainer.removeViewAt(i);
                    iterator.remove();
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        return result;
    }

    /**
     * Index of the first checked row whose text is not blank, or -1 when none qualifies; a checked
     * but empty row is skipped.
     */
    public int getSelectedIndex() {
        int result = -1;
        for (int i = 0; i < items.size(); i++) {
            ViewItem item = items.get(i);
            if (item.checkbox.isChecked() && !TextUtils.isEmpty(item.email.getEmail())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * A null argument gets a blank EmailAddress, so item.email is never null for later code. Each
     * added row ends up checked, taking the selection from any earlier row.
     */
    public void addItem(EmailAddress email) {
        final View view = layoutInflater.inflate(R.layout.list_item_email, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height)));
        final ViewItem item = new ViewItem();
        view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the checked row frees the selection so another box can be checked.
                if (item.checkbox.isChecked()) {
                    selectAllowed = true;
                }
                itemsContainer.removeView(view);
                items.remove(item);
            }
        });
        final TextView emailView = (TextView) view.findViewById(R.id.email);
        emailView.setTag(item);
        if (email != null) {
            emailView.setText(email.getEmail());
        } else
            email = new EmailAddress();
        item.email = email;
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes each edit into the row's EmailAddress, which is the object passed in when
                // one was given.
                item.email.setEmail(s.toString());
            }
        });
        CheckBox selected = (CheckBox) view.findViewById(R.id.selected);
        item.checkbox = selected;
        selected.setOnCheckedChangeListener(this);
        itemsContainer.addView(view);
        items.add(item);
        // Both branches end by checking the new row, which makes onCheckedChanged clear the flag.
        // When the flag is false, the old selection is cleared first, and each uncheck sets the
        // flag again so the following check is accepted. Example: with row A checked, adding B
        // unchecks A and then checks B, leaving only B checked.
        if (selectAllowed) {
            selected.setChecked(true);
        } else {
            unselectAllEmails();
            selected.setChecked(true);
        }
    }

    private void unselectAllEmails() {
        for (ViewItem item : items) {
            if (item.checkbox.isChecked()) {
                item.checkbox.setChecked(false);
            }
        }
    }

    /**
     * Clears every box, then checks the row at index if it exists; a negative or out-of-range
     * index leaves none checked.
     */
    public void setSelectedEmail(int index) {
        for (ViewItem item : items) {
            item.checkbox.setChecked(false);
        }
        if (index >= 0 && items.size() > index)
            items.get(index).checkbox.setChecked(true);
    }

    /**
     * Checks only the first row; with no rows nothing is checked.
     */
    public void setDefaultSelectedEmail() {
        unselectAllEmails();
        boolean first = true;
        for (ViewItem item : items) {
            if (first) {
                first = false;
                item.checkbox.setChecked(true);
            } else item.checkbox.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for every checkbox change. The count includes the box just checked, so with a
        // limit of 1 any accepted check reaches the limit and closes the selection. A check
        // arriving while the selection is closed is undone at once.
        if (isChecked) {
            if (selectAllowed) {
                int allowedToCheck = 1;
                int checkedCount = 0;
                for (ViewItem item : items) {
                    if (item.checkbox.isChecked()) {
                        checkedCount += 1;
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
     * One row: its selection box and the EmailAddress its text is written into.
     */
    private class ViewItem {
        CheckBox checkbox;
        EmailAddress email;
    }

    /**
     * Removes rows whose text is blank from both the container and the list, stepping the index
     * the same way getEmails does; removing the checked row frees the selection.
     */
    public void removeEmptyViews() {
        Iterator<ViewItem> iterator = items.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            ViewItem item = iterator.next();
            if (TextUtils.isEmpty(item.email.getEmail())) {
                if (item.checkbox.isChecked()) {
                    selectAllowed = true;
                }
                itemsContainer.removeViewAt(i);
                iterator.remove();
            } else i++;
        }
    }
}

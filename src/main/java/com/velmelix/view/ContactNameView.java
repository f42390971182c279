/*
 * Compound view that shows a lead's full name as text or, in edit mode, as separate first- and
 * last-name fields. The caller sets the Lead and the edit flag, then calls setUpRecordNameLayout.
 * That method switches between the two inflated sub-layouts and fills the visible one from the
 * Lead. The getters read the current field text back trimmed and never write to the Lead.
 */
package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Lead;

public class ContactNameView extends LinearLayout {
    private LayoutInflater inflater;
    private View contactView;
    private LinearLayout fullNameLayout;
    private RelativeLayout editNameLayout;
    private TextView txtFullName;
    private EditText edtFirstName;
    private EditText edtLastName;
    private Lead contact;
    private boolean isEditMode;

    public ContactNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    private void init(){
        contactView = inflater.inflate(R.layout.contact_name_layout, this);
        fullNameLayout = (LinearLayout) contactView.findViewById(R.id.fullNameLayout);
        txtFullName = (TextView) fullNameLayout.findViewById(R.id.txtName);
        editNameLayout = (RelativeLayout) contactView.findViewById(R.id.editNameLayout);
        edtFirstName = (EditText) editNameLayout.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) editNameLayout.findViewById(R.id.edtLastName);
    }

    /**
     * setContact must be called first, because both branches dereference contact.
     */
    public void setUpRecordNameLayout(){
        if (!isEditMode){
            fullNameLayout.setVisibility(VISIBLE);
            editNameLayout.setVisibility(GONE);
            // Read mode shows the Lead's combined name, while edit mode fills the two fields
            // separately from the first and last names.
            txtFullName.setText(contact.getName());
        } else {
            fullNameLayout.setVisibility(GONE);
            editNameLayout.setVisibility(VISIBLE);
            edtFirstName.setText(contact.getFirstName());
            edtLastName.setText(contact.getLastName());
        }
    }

    /**
     * The text is read from the field even when the edit layout is hidden. Trimming turns
     * whitespace-only input into an empty string.
     */
    public String getFirstName(){
        return (edtFirstName.getText().toString().trim());
    }

    public String getLastName(){
        return (edtLastName.getText().toString().trim());
    }

    public Lead getContact() {
        return contact;
    }

    public void setContact(Lead contact) {
        this.contact = contact;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }
}

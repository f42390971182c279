/*
 * Shows a prospect's name either as one read-only line or as two editable first and last name
 * fields. The layout is inflated and bound in the constructor. A caller sets the Lead and the mode
 * with setProspect and setEditMode and then calls setUpProspectNameLayout, which applies them.
 * Changing either afterwards changes nothing on screen until that method runs again.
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

public class ProspectNameView extends LinearLayout {

    private View contactView;
    private LayoutInflater inflater;
    private LinearLayout fullNameLayout;
    private RelativeLayout editNameLayout;
    private TextView txtFullName;
    private EditText edtFirstName;
    private EditText edtLastName;

    private boolean isEditMode;
    private Lead prospect;

    public ProspectNameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    private void init() {
        contactView = inflater.inflate(R.layout.view_prospect_name, this);
        fullNameLayout = (LinearLayout) contactView.findViewById(R.id.layoutProspectName);
        txtFullName = (TextView) fullNameLayout.findViewById(R.id.txtProspectName);
        editNameLayout = (RelativeLayout) contactView.findViewById(R.id.editNameLayout);
        edtFirstName = (EditText) editNameLayout.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) editNameLayout.findViewById(R.id.edtLastName);
    }

    /**
     * Exactly one of the two layouts is visible after this call. The prospect must be set first,
     * since a null prospect makes the name calls throw NullPointerException.
     */
    public void setUpProspectNameLayout() {
        if (!isEditMode) {
            fullNameLayout.setVisibility(View.VISIBLE);
            editNameLayout.setVisibility(View.GONE);
            txtFullName.setText(prospect.getName());
        } else {
            fullNameLayout.setVisibility(View.GONE);
            editNameLayout.setVisibility(View.VISIBLE);
            edtFirstName.setText(prospect.getFirstName());
            edtLastName.setText(prospect.getLastName());
        }
    }

    /**
     * Reads the edit field rather than the Lead, with surrounding spaces trimmed, so it returns
     * what is in the field even while the edit layout is hidden; the Lead itself is not updated
     * here.
     */
    public String getFirstName() {
        return edtFirstName.getText().toString().trim();
    }

    public String getLastName() {
        return edtLastName.getText().toString().trim();
    }

    public Lead getProspect() {
        return prospect;
    }

    public void setProspect(Lead prospect) {
        this.prospect = prospect;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }
}

/*
 * Custom RelativeLayout that inflates an area-of-town row into itself and shows or hides it from
 * state set beforehand. Callers set the area name, the lead-record and edit-mode flags, and the
 * click listener, then call setUpAreaLayout. The setters alone change nothing on screen. A
 * non-empty name is shown with its label. With no name, the row appears only in edit mode for a
 * lead record, showing a prompt string with the label hidden. The area id is stored and returned
 * but never read by the view itself.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class AreaOfTownView extends RelativeLayout {
    private LayoutInflater inflater;
    private Context context;
    private View mView;
    private RelativeLayout areaLayout;
    private String areaName = "";
    private boolean isLeadRecord = false;
    private boolean isEditMode = false;
    private View.OnClickListener onAreaClickListener;
    private String areaId = "";

    public AreaOfTownView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout to this view, so mView is this view and
        // findViewById searches the inflated children.
        mView = inflater.inflate(R.layout.layout_area_of_town, this);
        areaLayout = (RelativeLayout) mView.findViewById(R.id.layoutAreaOfTown);
    }

    public void setUpAreaLayout() {
        if (!TextUtils.isEmpty(areaName)) {
            TextView aName = (TextView) areaLayout.findViewById(R.id.txtAreaName);
            aName.setText(areaName);
            // Visibility is set on every branch, so calling setUpAreaLayout again after the state
            // changes correctly shows or hides a row shown earlier.
            areaLayout.setVisibility(View.VISIBLE);
            ((TextView)  areaLayout.findViewById(R.id.txtAreaLabel)).setVisibility(View.VISIBLE);
            // The listener is read at call time, so one set after setUpAreaLayout is not attached
            // until the method runs again.
            areaLayout.setOnClickListener(onAreaClickListener);
        } else {
            if (isEditMode && isLeadRecord) {
                TextView aName = (TextView) areaLayout.findViewById(R.id.txtAreaName);
                // Without a name, the name field holds a prompt string, and the label is hidden so
                // the prompt stands alone.
                aName.setText(context.getString(R.string.livesearch_area_of_town));
                areaLayout.setVisibility(View.VISIBLE);
                ((TextView)  areaLayout.findViewById(R.id.txtAreaLabel)).setVisibility(View.GONE);
                areaLayout.setOnClickListener(onAreaClickListener);
            } else {
                // This branch runs for an empty name outside edit mode, or in edit mode for a
                // non-lead record. The whole row is removed from layout.
                areaLayout.setVisibility(View.GONE);
            }
        }
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public boolean isLeadRecord() {
        return isLeadRecord;
    }

    public void setLeadRecord(boolean leadRecord) {
        isLeadRecord = leadRecord;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public OnClickListener getOnAreaClickListener() {
        return onAreaClickListener;
    }

    public void setOnAreaClickListener(OnClickListener onAreaClickListener) {
        this.onAreaClickListener = onAreaClickListener;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}

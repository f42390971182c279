/*
 * Builds a centred, title-less dialog that lists the given option strings and shows itself as the
 * constructor's last step. The caller's item listener is attached straight to the list, so it
 * receives the tapped position in the options list and this class never sees the tap.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmelix.aeva.R;

import java.util.ArrayList;

/**
 * Shows itself with the week report's actions. An item tap goes only to the caller's listener,
 * which dismisses the dialog; Back just closes it.
 */
public class WeekReportActionDialog extends Dialog implements View.OnClickListener {

    public WeekReportActionDialog(Activity activity, ArrayList<String> options, AdapterView.OnItemClickListener itemClickListener) {
        super(activity);
        setCancelable(true);
        // Must come before setContentView, or Android throws on the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_week_report_action);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.backBtn).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.list_item_did_demo_happen_dialog, options));
        list.setOnItemClickListener(itemClickListener);
        // Any exception from show() is dropped, so the constructor then returns a dialog that was
        // never shown.
        try {
            show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only backBtn is registered with this listener.
        if (v.getId() == R.id.backBtn) {
            dismiss();
        }
    }
}

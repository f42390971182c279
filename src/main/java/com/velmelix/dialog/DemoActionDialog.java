/*
 * A cancelable list dialog with no title shows the caller's strings and sends item taps straight
 * to the caller's item-click listener, while the back button only dismisses. The dialog does not
 * close itself when an item is tapped, so closing it then is up to the caller's listener.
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

public class DemoActionDialog extends Dialog implements android.view.View.OnClickListener {
    private ListView list;
    private ArrayAdapter<String> adapter;

    public DemoActionDialog(Activity activity, ArrayList<String> list, AdapterView.OnItemClickListener itemClicklistener) {
        super(activity);
        setCancelable(true);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {

        }
        setContentView(R.layout.dialog_demo_action);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.backBtn).setOnClickListener(this);
        // Here list is the constructor's string parameter, which shadows the ListView field, so
        // the field is reached through this.list below.
        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.list_item_did_demo_happen_dialog, list);
        this.list = (ListView) findViewById(R.id.list);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(itemClicklistener);
    }

    /**
     * Only backBtn is handled; clicks on any other view do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismiss();
                break;
        }
    }
}

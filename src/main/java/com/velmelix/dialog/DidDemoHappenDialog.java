/*
 * A non-cancelable, full-width dialog with no title lists the caller's strings. Item taps go to
 * the caller's item listener, and the cancel button dismisses the dialog and then fires the button
 * listener. Back-press cannot close it, so it closes only through the cancel button or through the
 * caller dismissing it from the item listener.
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

public class DidDemoHappenDialog extends Dialog implements android.view.View.OnClickListener {

    public static final String TAG = "DidDemoHappenDialog";
    private DialogButtonPressedListener onButtonPressedlistener;
    private ListView list;
    private ArrayAdapter<String> adapter;

    public DidDemoHappenDialog(Activity activity, String[] list, AdapterView.OnItemClickListener itemClicklistener, DialogButtonPressedListener listener) {
        super(activity);
        // With cancelling disabled, back-press and taps outside the window leave the dialog open.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        }catch ( Exception e){

        }


        onButtonPressedlistener = listener;

        setContentView(R.layout.dialog_did_demo_happen);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.cancelBtn).setOnClickListener(this);
        // Here list is the String array parameter, not the ListView field, which the next lines
        // assign through this.list.
        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.list_item_did_demo_happen_dialog, list);
        this.list = (ListView) findViewById(R.id.list);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(itemClicklistener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                dismiss();
                // The listener runs after dismiss, so it sees the dialog already closed; with a
                // null listener the button only closes it.
                if (onButtonPressedlistener != null)
                    onButtonPressedlistener.onButtonPressed();
                break;
            default:
                break;
        }
    }
}

/*
 * A non-cancelable yes/no dialog closes on either button and forwards the clicked view to the
 * caller's click listener. The caller tells the answer apart by the view's id, btnYes or btnNo.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.velmelix.aeva.R;

public class FailedContactsDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "FailedContactsDialog";
    private View.OnClickListener listener;

    public FailedContactsDialog(Activity activity, View.OnClickListener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {

        }
        setContentView(R.layout.dialog_failed_contacts);
        // Not cancelable, so the user has to pick one of the two buttons to close it.
        setCancelable(false);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
            case R.id.btnNo:
                dismiss();
                if(listener != null)
                    listener.onClick(v);
                break;
            default:
                break;
        }
    }
}

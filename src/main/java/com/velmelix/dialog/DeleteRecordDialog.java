/*
 * A cancelable dialog with no title shows the caller's text and offers a delete control and a
 * cancel button. Tapping delete dismisses the dialog and then notifies an optional listener. The
 * constructor already displays the dialog, so the listener is attached afterwards through the
 * setter and must be in place before the user taps delete.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class DeleteRecordDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Stays null until the setter is called; while it is null, the delete control only dismisses.
     */
    private DialogButtonPressedListener onButtonPressedlistener;
    private TextView txtInfo;

    public DeleteRecordDialog(Activity activity, String deleteText) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Any exception thrown while showing is discarded, so the layout and listeners below
            // are still set up.
            show();
        }catch ( Exception e){

        }
        setContentView(R.layout.dialog_delete_user);
        setCancelable(true);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.txtDelete).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        txtInfo = (TextView)findViewById(R.id.txtInfo);
        txtInfo.setText(deleteText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Cancel, like back-press under setCancelable(true), closes the dialog without any
                // callback.
                dismiss();
                break;
            case R.id.txtDelete:
                dismiss();
                if(onButtonPressedlistener != null)
                    onButtonPressedlistener.onButtonPressed();
                break;
            default:
                break;
        }
    }

    public DialogButtonPressedListener getOnButtonPressedlistener() {
        return onButtonPressedlistener;
    }

    public void setOnButtonPressedlistener(DialogButtonPressedListener onButtonPressedlistener) {
        this.onButtonPressedlistener = onButtonPressedlistener;
    }
}

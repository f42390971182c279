package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.velmelix.aeva.R;

/**
 * Shows itself as soon as it is built: a title, the message and an OK button that closes it.
 */
public class ErrorDialog extends Dialog implements View.OnClickListener {

    public ErrorDialog(Activity activity, CharSequence message) {
        this(activity, activity.getString(R.string.error_dialog_title), message);
    }

    public ErrorDialog(Activity activity, String title, CharSequence message) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.dialog_error);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.ok_btn).setOnClickListener(this);

        // A finishing activity has no window left to show a dialog in.
        if (!activity.isFinishing()) {
            try {
                show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

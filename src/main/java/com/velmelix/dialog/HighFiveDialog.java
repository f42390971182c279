/*
 * Shows a popup that lists HighFive entries in a ListView under a fixed title and an optional
 * icon. The cancel button dismisses it and then calls the listener, if one was set through
 * setOnButtonPressedlistener. The dialog is shown from inside the constructor, so a listener set
 * afterwards takes effect only for taps that come after that point.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.HighFiveInfoDialogAdapter;
import com.velmelix.aeva.R;
import com.velmelix.db.entity.HighFive;

import java.util.ArrayList;

public class HighFiveDialog extends Dialog implements View.OnClickListener {

    private DialogButtonPressedListener onButtonPressedlistener;

    public HighFiveDialog(Activity context, int iconID, String title, ArrayList<HighFive> list) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // show() comes before setContentView, and any exception it throws is caught so the
            // layout is still set.
            show();
        } catch (Exception e) {

        }

        setContentView(R.layout.default_info_dialog_high_five);

        // Back and outside taps also close the dialog, but only the cancel button reaches the
        // listener.
        setCancelable(true);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTitle = ((TextView) findViewById(R.id.title));
        tvTitle.setText("A Hi-5 From");


        // An iconID of 0 keeps whatever icon the layout defines.
        if (iconID != 0)
            ((ImageView) findViewById(R.id.icon)).setImageResource(iconID);

        findViewById(R.id.cancel_button).setOnClickListener(this);

        // adapter and list are fields declared below the constructor.
        adapter = new HighFiveInfoDialogAdapter(context, list);
        this.list = (ListView) findViewById(R.id.list);
        this.list.setAdapter(adapter);
    }

    private HighFiveInfoDialogAdapter adapter;
    private ListView list;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                HighFiveDialog.this.dismiss();
                if (onButtonPressedlistener != null) {
                    onButtonPressedlistener.onButtonPressed();
                }
                break;
        }
    }


    public void setOnButtonPressedlistener(DialogButtonPressedListener onButtonPressedlistener) {
        this.onButtonPressedlistener = onButtonPressedlistener;
    }

    /**
     * Tag string kept as a public constant of this class.
     */
    public static final String TAG = "HighFiveInfoDialog";
}

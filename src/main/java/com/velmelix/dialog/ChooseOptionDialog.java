/*
 * Non-cancelable list dialog that offers string options. It reuses the QPR-info layout and
 * retitles it by type. The constructor shows the dialog, then, for the calendar, more-menu and
 * account types, sets the title, hides the description and labels the cancel button; TYPE_QPR and
 * any other value keep the layout's own texts. Item taps go straight to the caller's listener, so
 * the caller is responsible for dismissing. The cancel button dismisses the dialog and then calls
 * the optional cancel listener.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class ChooseOptionDialog extends Dialog implements View.OnClickListener {

    private DialogButtonPressedListener onButtonPressedlistener;
    private ListView list;
    private ArrayAdapter<String> adapter;
    public final static String TAG = "ChooseOptionDialog";

    public static final int TYPE_QPR = 0;
    public static final int TYPE_CALENDAR = 1;
    public static final int TYPE_MORE_MENU = 2;
    public static final int TYPE_ACCOUNT = 3;


    public ChooseOptionDialog(Activity activity, String[] options, AdapterView.OnItemClickListener itemClickListener, DialogButtonPressedListener onCancelListener, Integer type) {

        super(activity);
        setCancelable(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {
        }
        this.onButtonPressedlistener = onCancelListener;
        setContentView(R.layout.dialog_enter_qpr_info);

        // Each of the three branches sets its own title string, and all three hide the description
        // and set the cancel text the same way.
        if (type == TYPE_CALENDAR) {
            ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.choose_calendar));
            findViewById(R.id.txtDesc).setVisibility(View.GONE);
            ((Button) findViewById(R.id.cancelBtn)).setText(activity.getString(R.string.cancel));
        } else if (type == TYPE_MORE_MENU) {
            ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.choose_an_option));
            findViewById(R.id.txtDesc).setVisibility(View.GONE);
            ((Button) findViewById(R.id.cancelBtn)).setText(activity.getString(R.string.cancel));
        } else if (type == TYPE_ACCOUNT) {
            ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.choose_account));
            findViewById(R.id.txtDesc).setVisibility(View.GONE);
            ((Button) findViewById(R.id.cancelBtn)).setText(activity.getString(R.string.cancel));
        }

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.cancelBtn).setOnClickListener(this);

        // Each string in options becomes one row of the given item layout, in array order.
        adapter = new ArrayAdapter<String>(getContext(), R.layout.list_item_did_demo_happen_dialog, options);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        // The dialog does not dismiss itself on an item tap; that is left to the supplied
        // listener.
        list.setOnItemClickListener(itemClickListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                dismiss();
                if (onButtonPressedlistener != null) {
                    onButtonPressedlistener.onButtonPressed();
                }
                break;
        }
    }

}

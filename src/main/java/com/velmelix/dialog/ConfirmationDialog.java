/*
 * Sets up and shows itself in the constructor, with the title and info rows filled through
 * DefaultInfoDialogAdapter; the caller attaches the listener afterwards.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.DefaultInfoDialogAdapter;
import com.velmelix.aeva.R;
import com.velmelix.model.InfoDialogItem;

import java.util.ArrayList;

/**
 * Yes/no question with a title and info rows; it shows itself. Only Yes notifies the listener;
 * No, back and an outside touch just close it.
 */
public class ConfirmationDialog extends Dialog implements View.OnClickListener {

	private DialogButtonPressedListener onButtonPressedlistener;

	public ConfirmationDialog(Activity activity, String title, ArrayList<InfoDialogItem> mItemsList) {
		super(activity);

		// Window features must be requested before setContentView adds content, or Android throws;
		// this hides the platform title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			show();
		} catch (Exception e) {
		}
		setContentView(R.layout.dialog_confirmation);
		setCancelable(true);

		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		((TextView) findViewById(R.id.title)).setText(title);
		((ListView) findViewById(R.id.list)).setAdapter(new DefaultInfoDialogAdapter(activity, mItemsList));

		findViewById(R.id.btnYes).setOnClickListener(this);
		findViewById(R.id.btnNo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closing before notifying means the listener runs with the dialog already gone.
		dismiss();
		if (v.getId() == R.id.btnYes && onButtonPressedlistener != null) {
			onButtonPressedlistener.onButtonPressed();
		}
	}

	/**
	 * Because onClick reads this field at click time, setting it after the constructor has shown
	 * the dialog still works; null makes Yes just close.
	 */
	public void setOnButtonPressedlistener(DialogButtonPressedListener onButtonPressedlistener) {
		this.onButtonPressedlistener = onButtonPressedlistener;
	}
}

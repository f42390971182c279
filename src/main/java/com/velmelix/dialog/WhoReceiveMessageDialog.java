package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.LeadSource;

import java.util.ArrayList;

/**
 * Shows itself with the names of the sources that will receive the message, all ticked. OK removes
 * the unticked sources from the given list itself and then notifies the listener; back or an
 * outside touch leaves the list as it was.
 */
public class WhoReceiveMessageDialog extends Dialog implements View.OnClickListener {

	private ArrayList<LeadSource> sourcesList;
	private DialogButtonPressedListener onButtonPressedlistener;
	private ListView list;

	public WhoReceiveMessageDialog(Activity activity, ArrayList<LeadSource> sourcesList, DialogButtonPressedListener listener) {
		super(activity);
		this.sourcesList = sourcesList;
		this.onButtonPressedlistener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			show();
		} catch (Exception e) {
		}
		setContentView(R.layout.default_info_dialog);
		setCancelable(true);

		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		((TextView) findViewById(R.id.title)).setText(R.string.who_receive_message_title);
		findViewById(R.id.icon).setVisibility(View.GONE);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		ArrayList<String> names = new ArrayList<String>();
		for (LeadSource source : sourcesList) {
			names.add(source.getName());
		}
		list = (ListView) findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.list_item_who_receive_message, names));
		for (int i = 0; i < names.size(); i++) {
			list.setItemChecked(i, true);
		}
	}

	@Override
	public void onClick(View v) {
		// From the end, so removing a source does not shift the positions still to be read.
		for (int i = sourcesList.size() - 1; i >= 0; i--) {
			if (!list.isItemChecked(i)) {
				sourcesList.remove(i);
			}
		}
		dismiss();
		if (onButtonPressedlistener != null) {
			onButtonPressedlistener.onButtonPressed();
		}
	}
}

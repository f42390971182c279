/*
 * Cancelable information dialog with a title, an optional icon and a list of InfoDialogItem rows,
 * shown as soon as it is constructed. The shorter constructor passes a text-size id of 0, which
 * selects the adapter constructor without a size. The OK button dismisses the dialog and then
 * calls the listener if one was set after construction.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.DefaultInfoDialogAdapter;
import com.velmelix.aeva.R;
import com.velmelix.model.InfoDialogItem;

import java.util.ArrayList;

public class DefaultInfoDialog extends Dialog implements View.OnClickListener
{
	
	public final static String TAG = "DefaultInfoDialog";
	
	private DialogButtonPressedListener onButtonPressedlistener;
	private ListView list;
	private DefaultInfoDialogAdapter adapter;

	public DefaultInfoDialog(Activity activity, int iconId, String title, ArrayList<InfoDialogItem> mItemsList) {
		this(activity, iconId, title, mItemsList, 0);
	}

	public DefaultInfoDialog(Activity activity, int iconId, String title, ArrayList<InfoDialogItem> mItemsList, int textSizeDimensId) {
		super(activity);
		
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

		((TextView) findViewById(R.id.title)).setText(title);
		
		// An icon id of 0 leaves whatever image the layout defines.
		if(iconId != 0)
		{
			((ImageView) findViewById(R.id.icon)).setImageResource(iconId);
		}

		findViewById(R.id.ok_btn).setOnClickListener(this);

		// A nonzero dimension id is passed to the adapter constructor that takes a text size.
		if (textSizeDimensId != 0){
			adapter = new DefaultInfoDialogAdapter(activity, mItemsList, textSizeDimensId);
		}else {
			adapter = new DefaultInfoDialogAdapter(activity, mItemsList);
		}
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ok_btn:

			dismiss();
			// The listener is optional and is called only after dismiss().
			if(onButtonPressedlistener != null)
			{
				onButtonPressedlistener.onButtonPressed();
			}
			break;
		}

	}
	
	public void setOnButtonPressedlistener(DialogButtonPressedListener onButtonPressedlistener) {
		this.onButtonPressedlistener = onButtonPressedlistener;
	}
}

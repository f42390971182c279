/*
 * Non-cancelable progress dialog with a title and status text, shown as soon as it is constructed.
 * Both constructors go through init, which shows the window, inflates the layout, and then either
 * wires or hides the cancel button. Pressing cancel dismisses the dialog and then notifies the
 * optional listener. setMessage and updateStatus both write to the same messageText view.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class CancelableProgressDialog extends Dialog implements View.OnClickListener
{
	public final static String TAG = "CancelableProgressDialog";
	
	private DialogButtonPressedListener onButtonPressedlistener;
	private TextView statusTxt;
    /**
     * Defaults to true, so the String constructor always shows the cancel button. The int
     * constructor sets this field before init reads it.
     */
    private boolean isCancelButtonNeed = true;

    public CancelableProgressDialog(Activity activity, String title) {
		super(activity);
        init(title);
	}



    public CancelableProgressDialog(Activity activity, int title, boolean isCancelBtnNeed) {
        super(activity);
        isCancelButtonNeed = isCancelBtnNeed;
        String mTitle = "";
        // A resource id of 0 or less gives an empty title instead of a resource lookup.
        if (title > 0) {
            mTitle = activity.getString(title);
        }
        init(mTitle);
    }

    private void init(String title){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {
        }
        setContentView(R.layout.cancelable_progress_dialog);
        // The back key and outside touches do not close the dialog; only the cancel button does.
        setCancelable(false);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ((TextView) findViewById(R.id.titleText)).setText(title);
        statusTxt = (TextView) findViewById(R.id.messageText);

        if (isCancelButtonNeed) {
            findViewById(R.id.cancel_btn).setOnClickListener(this);
        } else {
            findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        }
    }

	public void setMessage(String message)
    {
		((TextView) findViewById(R.id.messageText)).setText(message);
	}
	public void setMessage(int id)
    {
		String message = this.getContext().getString(id);
		setMessage(message);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()){
		case R.id.cancel_btn: 
					dismiss();
					// The listener is optional and runs after the dialog is dismissed.
					if(onButtonPressedlistener != null)
					onButtonPressedlistener.onButtonPressed();
				
			break;
		}
		
	}
	public void updateStatus(String status){
		// statusTxt is assigned in init, which both constructors call, so it is set before this
		// runs.
		statusTxt.setText(status);
	}


	public void setOnButtonPressedlistener(
			DialogButtonPressedListener onButtonPressedlistener) {
		this.onButtonPressedlistener = onButtonPressedlistener;
	}
}

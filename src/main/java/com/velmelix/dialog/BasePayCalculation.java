/*
 * Cancelable dialog that shows two calculation lines built from strings the caller has already
 * computed. For example, it shows "12 X 50 = 600" followed by "600 - 400 = 200", and it does no
 * arithmetic itself. Unlike the other dialogs here, it does not call show(), so the caller must.
 * The OK button only dismisses the dialog.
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

public class BasePayCalculation extends Dialog implements View.OnClickListener {
	
	private DialogButtonPressedListener onButtonPressedlistener;
	private TextView guaranteeResult;
	private TextView basePayResult;

	public BasePayCalculation(Activity activity, String demosAmount, String basePayPercentage, String baseGuarantee, String revenue, String basePay) {
		super(activity);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_base_pay_calculation);

		setCancelable(true);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		findViewById(R.id.btnOk).setOnClickListener(this);

        guaranteeResult = (TextView) findViewById(R.id.base_guarantee_result);
        basePayResult = (TextView) findViewById(R.id.base_pay_result);

        // The values are joined as given, so a null argument appears as the text "null".
        guaranteeResult.setText(demosAmount + " X " + basePayPercentage + " = " + baseGuarantee);
        basePayResult.setText(baseGuarantee + " - " + revenue + " = " + basePay);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId())
        {
            case R.id.btnOk:
                 dismiss();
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

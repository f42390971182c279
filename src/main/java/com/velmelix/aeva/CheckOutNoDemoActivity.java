/*
 * Offers follow-up screens for a demo whose id and lead id arrive as intent extras. Each option
 * button starts the matching activity and forwards those ids. The back button only finishes this
 * screen.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velmelix.db.entity.Demo;

public class CheckOutNoDemoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These key values match the literal "demo_id" and "lead_id" keys forwarded to the other
	 * screens.
	 */
	public static final String KEY_DEMO_ID = "demo_id";
	public static final String KEY_LEAD_ID = "lead_id";
	
	private Demo demo = new Demo();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the extras are missing, the fields stay null and null ids are forwarded.
		if(getIntent() != null){
			demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
			demo.setLeadId(getIntent().getStringExtra(KEY_LEAD_ID));
		}
		
		setContentView(R.layout.activity_checkout_no_demo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.reschedule:
			Intent rescheduleIntent = new Intent(CheckOutNoDemoActivity.this, RescheduleDemoActivity.class);
			rescheduleIntent.putExtra("demo_id", demo.getId());
			startActivity(rescheduleIntent);
			break;
		case R.id.setCallBack:
 			Intent setCalBackIntent = new Intent(CheckOutNoDemoActivity.this, SetCallBackActivity.class);
			setCalBackIntent.putExtra("lead_id", demo.getLeadId());
			setCalBackIntent.putExtra("demo_id", demo.getId());
			startActivity(setCalBackIntent);
			break;
		case R.id.cancelDemo:
			Intent cancelDemoIntent = new Intent(CheckOutNoDemoActivity.this, CancelDemoActivity.class);
			// The cancel screen reads its own key constant, whose value differs from "demo_id".
			cancelDemoIntent.putExtra(CancelDemoActivity.KEY_DEMO_ID, demo.getId());
			startActivity(cancelDemoIntent);
			break;
		case R.id.noShowDemo:
			Intent noShowIntent = new Intent(CheckOutNoDemoActivity.this, NoShowDemoActivity.class);
			noShowIntent.putExtra("lead_id", demo.getLeadId());
			noShowIntent.putExtra("demo_id", demo.getId());
			startActivity(noShowIntent);
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void saveActivityIntent() {
	}
}

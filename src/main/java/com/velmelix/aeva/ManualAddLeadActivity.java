/*
 * Menu screen whose two buttons open the record editor set to create either a source or a lead,
 * closing after save; the navigation button goes back to the main screen.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmelix.view.NavigationButton;

public class ManualAddLeadActivity extends BaseActivity implements View.OnClickListener {

	private NavigationButton navBarButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add_lead);
        
        ((TextView) findViewById(R.id.actionBarTitle))
				.setText(R.string.manual_add);
        
        findViewById(R.id.addSourceBtn).setOnClickListener(this);
        findViewById(R.id.addLeadBtn).setOnClickListener(this);
        
        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
		navBarButton.setOnClickListener(this);
		navBarButton.setEnabled(true);

    }

	@Override
	protected void saveActivityIntent() {
		
	}

	/**
	 * The intent is built before the switch and passes an empty user id, so the editor opens a new
	 * record; the navigation case does not use it.
	 */
	public void onClick(View v) {

		Intent i = new Intent(this, SourceOrLeadRecordsActivity.class);
		i.putExtra("user_id", "");
		
        switch (v.getId()) {
    		case R.id.navBarButton:
    			finish();
    			startActivity(new Intent(this, MainActivity.class));
    			break;
        	case R.id.addSourceBtn:
        		i.putExtra("user_is_lead", false);
				i.putExtra("close_after_save", true);
        		startActivity(i);
        		break;
        
        	case R.id.addLeadBtn:
        		i.putExtra("user_is_lead", true);
				i.putExtra("close_after_save", true);
        		startActivity(i);
        		break; 
        }
	}

}

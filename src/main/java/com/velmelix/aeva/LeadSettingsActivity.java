/*
 * Lets the user edit one lead's settings: five toggle flags and an area of town, all seeded from
 * the launching intent's extras and handed back as an OK result when btnBack is clicked. The
 * toggles write into the boolean fields through onCheckedChanged, and that handler keeps unknown
 * and juiced from both being on. An area id is turned into a name by an asynchronous provider
 * lookup through LeadSettingsHandler with token 60. The lookup runs once at start when an id is
 * present, and again whenever LiveSearchRecordActivity returns a new id. initViews must run before
 * setupViews, because setupViews checks buttons that initViews looks up and wires.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.AreaOfTownDbSchema;

public class LeadSettingsActivity extends BaseActivity implements
        DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code for the area picker; onActivityResult handles only this code.
	 */
	public static final int GET_AREA_ID = 1;
    /**
     * Result key for the area name; every other extra key is written inline as a string literal.
     */
    public static final String KEY_LEAD_AREA_OF_TOWN = "lead_area_of_town_key";
	
	private AsyncQueryHandler handler;
	
	private ToggleButton unknown;
	private ToggleButton juiced;
	private ToggleButton webDemo;
	private ToggleButton homeDuringDay;
	private ToggleButton cutcoOwner;
	private TextView areaOfTown;

	/**
	 * These fields mirror the toggles and are what btnBack returns. areaOfTownName is set only by
	 * a lookup that finds a row, so it stays null when there is no id or no match.
	 */
	boolean isUnknown;
	boolean isJuiced;
	boolean isWebDemo;
	boolean isHomeDuringday;
	boolean isCutcoOwner;
	String  areaOfTownId;
	String  areaOfTownName;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead_settings);
		
		handler = new LeadSettingsHandler(getContentResolver());
		
		initViews();
		// Listeners are already attached at this point, so setting the toggles here also runs
		// onCheckedChanged for every button whose state changes.
		setupViews();
	}
	
	private void initViews(){
		unknown = (ToggleButton)findViewById(R.id.unknown);
		unknown.setOnCheckedChangeListener(this);
		
		juiced = (ToggleButton)findViewById(R.id.juiced);
		juiced.setOnCheckedChangeListener(this);
		
		webDemo = (ToggleButton)findViewById(R.id.webDemo);
		webDemo.setOnCheckedChangeListener(this);
		
		homeDuringDay = (ToggleButton)findViewById(R.id.homeDuringDay);
		homeDuringDay.setOnCheckedChangeListener(this);
		
		cutcoOwner = (ToggleButton)findViewById(R.id.cutcoOwner);
		cutcoOwner.setOnCheckedChangeListener(this);
		
		areaOfTown = (TextView)findViewById(R.id.areaOfTown);
	}
	
	private void setupViews(){
		// A missing extra reads as false, and a missing area id reads as null, which skips the
		// lookup.
		isUnknown = getIntent().getBooleanExtra("lead_unknown_key", false);
		isJuiced = getIntent().getBooleanExtra("lead_juiced_key", false);
		isWebDemo = getIntent().getBooleanExtra("lead_web_demo_key", false);
		isHomeDuringday = getIntent().getBooleanExtra("lead_home_during_day_key", false);
		isCutcoOwner = getIntent().getBooleanExtra("lead_cutco_owner_key", false);
		areaOfTownId = getIntent().getStringExtra("lead_area_of_town_id_key");
		
		if (areaOfTownId != null){
			// The id is passed as a selection argument for "ID=?". The cookie is null because
			// token 60 alone tells onQueryComplete what to do.
			handler.startQuery(60, null, 
	    			AreaOfTownDbSchema.CONTENT_URI, 
	    			AreaOfTownDbSchema.Query.PROJECTION, 
	    			AreaOfTownDbSchema.Columns.ID + "=?", 
	    			new String[]{  
	    				areaOfTownId
	    			}, 	    				
	    			null);
		}
		
		// When both unknown and juiced arrive true, juiced is set second and its listener clears
		// unknown, so the screen shows only juiced.
		unknown.setChecked(isUnknown);
		juiced.setChecked(isJuiced);
		webDemo.setChecked(isWebDemo);
		homeDuringDay.setChecked(isHomeDuringday);
		cutcoOwner.setChecked(isCutcoOwner);
	}
	
	/**
	 * Called once an area name is known. It shows the name and its hint, then grows the row to a
	 * two-line height.
	 */
	private void setupAreaLayout(String areaName){
		areaOfTown.setText(areaName);
		findViewById(R.id.areaOfTownHint).setVisibility(View.VISIBLE);
		
		// Replaces the container's layout params: width matches the parent and height becomes the
		// list_item_2_row_height dimension, converted to whole pixels.
		findViewById(R.id.areaOfTownContainer).setLayoutParams(
        		new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT, 
        				(int)getResources().getDimension(R.dimen.list_item_2_row_height)));
	}
	
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btnBack: {
					// Returns the current fields, not the original extras, under the same keys
					// setupViews reads, plus the area name under KEY_LEAD_AREA_OF_TOWN.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("lead_unknown_key", isUnknown);
					returnIntent.putExtra("lead_juiced_key", isJuiced);
					returnIntent.putExtra("lead_web_demo_key", isWebDemo);
					returnIntent.putExtra("lead_home_during_day_key", isHomeDuringday);
					returnIntent.putExtra("lead_cutco_owner_key", isCutcoOwner);
					returnIntent.putExtra(KEY_LEAD_AREA_OF_TOWN, areaOfTownName);
					returnIntent.putExtra("lead_area_of_town_id_key", areaOfTownId);
					setResult(RESULT_OK, returnIntent);
					
					finish();
				}
				break;
			case R.id.areaOfTownContainer: {
					Intent intent = new Intent(LeadSettingsActivity.this, LiveSearchRecordActivity.class);
					intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_AREA);
					intent.putExtra("search_id", areaOfTownId);
					// The picker receives the shown name only when an id exists. Without an id it
					// gets an empty name, even though the text view may hold placeholder text.
					intent.putExtra("search_name", TextUtils.isEmpty(areaOfTownId) ? "" : areaOfTown.getText().toString());
					startActivityForResult(intent, GET_AREA_ID);
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Required by DialogInterface.OnClickListener; dialog clicks do nothing here.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// Checking juiced while unknown is on sets isJuiced true and isUnknown false, then
			// unchecks unknown. That uncheck re-enters this method with isChecked false, which
			// only writes false again, so there is no loop.
			switch (buttonView.getId()) {
			case R.id.unknown:
				isUnknown = isChecked;
				if (isChecked) {
					isJuiced = false;
					juiced.setChecked(false);
				}
				
				break;
			case R.id.juiced:
				isJuiced = isChecked;
				if (isChecked) {
					isUnknown = false;
					unknown.setChecked(false);
				}
				break;
			case R.id.webDemo:
				isWebDemo = isChecked;
				break;
			case R.id.homeDuringDay:
				isHomeDuringday = isChecked;
				break;
			case R.id.cutcoOwner:
				isCutcoOwner = isChecked;
				break;
			default:
				break;
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			switch (requestCode) {
			case GET_AREA_ID: {
				// A cancelled or empty result keeps the previous area id and name.
				if ((resultCode == RESULT_OK) && (intent != null)) {
					// The id is replaced before the lookup finishes, so the returned id and the
					// shown name can differ until onQueryComplete runs.
					areaOfTownId = intent.getStringExtra("search_id");
					
					handler.startQuery(60, null, 
			    			AreaOfTownDbSchema.CONTENT_URI, 
			    			AreaOfTownDbSchema.Query.PROJECTION, 
			    			AreaOfTownDbSchema.Columns.ID + "=?", 
			    			new String[]{  
			    				areaOfTownId
			    			}, 	    				
			    			null);
				}
			}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Callbacks arrive on the thread that created the handler, the one running onCreate, so
		 * the views can be changed directly in onQueryComplete.
		 */
		class LeadSettingsHandler extends AsyncQueryHandler {
	        
			public LeadSettingsHandler(ContentResolver cr) {               
				super(cr);
	        }

	        @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	            switch (token) {
	            case 60: {
	        			// Only the first matching row is used. Columns 1 and 2 are read by
	        			// position, so they depend on the order of
	        			// AreaOfTownDbSchema.Query.PROJECTION.
	        			if (cursor != null &&  cursor.getCount() > 0){
	        				cursor.moveToFirst();
	        				
	        				areaOfTownId = cursor.getString(1);
	        				areaOfTownName = cursor.getString(2);
	        				
	        				setupAreaLayout(cursor.getString(2));
	        			}
	        			// The cursor is closed even when it is empty.
	        			if (cursor != null) {
	        				cursor.close();
	        			}
	        		}
	        		break;
	            default:
	                break;
	            }
	        	
	        	super.onQueryComplete(token, cookie, cursor);
            }
	    }
		
		/**
		 * Overrides the BaseActivity hook with an empty body.
		 */
		@Override
	    protected void saveActivityIntent(){
	    	
	    }

}

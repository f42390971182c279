/*
 * Lists the leads belonging to one lead source, whose name, id and lead flag come from the
 * launching intent. Leads load asynchronously through LeadQueryHandler. The cookie marks the load
 * from onCreate as "default" and each reload from a later onResume as "resume", so returning from
 * the add or qualify screens refreshes the list. Until data arrives, and whenever a load yields
 * nothing, the adapter holds a single null item that stands for "no records". Tapping a real lead
 * opens QualifyLeadActivity. An OK result from it shows a banner linking to the call list, and the
 * next touch outside that banner hides it.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.LeadsFromSourceAdapter;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;

import java.util.ArrayList;

public class LeadsFromSourceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {
	 public static final String  KEY_SOURCE_NAME = "lead_source_name";
	 public static final String  KEY_SOURCE_ID = "source_id";
	 /**
	  * Cookies tell onQueryComplete which load finished; results with any other cookie are
	  * ignored.
	  */
	 private static final String COOKIE_DEFAULT = "default";
	 private static final String COOKIE_RESUME = "resume";
	 /**
	  * Request code for QualifyLeadActivity, matched in onActivityResult.
	  */
	 public static final int QUALIFY_LEAD = 0;
	 
	 private LeadQueryHandler queryHandler;
	 
	 private TextView txtName;
	 private TextView txtCallList;
	 private LinearLayout goToCallListLayout;
	 
	 private ListView list;
	 private LeadsFromSourceAdapter adapter;
	 private LeadSource leadSource = new LeadSource();
	 private boolean is_source_a_lead;
	 
	 /**
	  * Skips the reload on the first onResume, since onCreate has already started the initial
	  * query.
	  */
	 private boolean isFirstStart = true;
		
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_leads_from_source);
	    
	    if (getIntent() != null){
	    	leadSource.setName(getIntent().getStringExtra(KEY_SOURCE_NAME));
	    	leadSource.setId(getIntent().getStringExtra(KEY_SOURCE_ID));
	    	is_source_a_lead = getIntent().getBooleanExtra("source_is_lead", false);
	    }
	    
	    goToCallListLayout = (LinearLayout) findViewById(R.id.goToCallListLayout);
	    txtName = (TextView) findViewById(R.id.txtProspectName);
	    txtCallList = (TextView) findViewById(R.id.txtCallList);
	    
	    // The handler must exist before getLead. Its reply is posted back to this thread and
	    // cannot run before onCreate returns, so the adapter assigned below is set by the time
	    // onQueryComplete uses it.
	    queryHandler = new LeadQueryHandler(getContentResolver());
	    	
	    ((TextView)findViewById(R.id.actionBarTitle)).setText(leadSource.getName());
	    
	    findViewById(R.id.btnAdd).setOnClickListener(this);
	    
	    getLead(COOKIE_DEFAULT);
	    
	    ArrayList<Lead> leadsList = new ArrayList<Lead>();
	    // The null entry shows the empty state until the first query result replaces the list.
	    leadsList.add(null); //means no records
	    
	    adapter = new LeadsFromSourceAdapter(this, leadsList);
	    
	    list = (ListView) findViewById(R.id.listLeadFromSource);
	    // The header is added before setAdapter and marked not selectable. Clicks on it therefore
	    // never reach onItemClick.
	    list.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_lead_from_source_header, null), null, false);
	    list.setOnItemClickListener(this);
	    list.setAdapter(adapter);
	 }
	 
	 /**
	  * Passes the source id as the only selection argument with no selection string. How the id
	  * filters rows is decided by the provider behind CONTENT_URI_LEADS_BY_SOURCE_ID.
	  */
	 public void getLead(String cookie){

		 queryHandler.startQuery(LeadDbSchema.QueryLeadsBySourceId.TOKEN_QUERY, cookie, LeadDbSchema.CONTENT_URI_LEADS_BY_SOURCE_ID, 
					  null, 
					  null, 
					  new String[]{leadSource.getId()}, null);
	 }
	
	@Override
	public void onResume() {

	    super.onResume();

	    // First start: onResume skips the query and clears the flag. Every later resume re-queries
	    // with COOKIE_RESUME.
	    if (!isFirstStart){
	    	getLead(COOKIE_RESUME);
	    }
	    
	    isFirstStart = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnAdd:
				
				// Opens the record screen for a new lead under this source. close_after_save is
				// set so that screen can return here, where onResume reloads the list.
				Intent intent = new Intent(LeadsFromSourceActivity.this, SourceOrLeadRecordsActivity.class);
				intent.putExtra("user_id", "");
				intent.putExtra("user_is_lead", true);
				intent.putExtra("source_id", leadSource.getId());
				intent.putExtra("close_after_save", true);
				intent.putExtra("source_is_lead", is_source_a_lead);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Looks up by row id rather than position. With a header, ListView takes the id from the
		// adapter's getItemId for the row below the header. The null placeholder row is ignored.
		Lead lead =	adapter.getItem(Long.valueOf(id).intValue());
		
		if (lead != null){
			Intent intent = new Intent(LeadsFromSourceActivity.this, QualifyLeadActivity.class);
			intent.putExtra("lead_id_key", lead.getId());
			intent.putExtra("lead_name_key", lead.getName());
			
			startActivityForResult(intent, QUALIFY_LEAD);
		}
	}
	
	@Override
    protected void saveActivityIntent(){
    	
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case QUALIFY_LEAD:{
				if (resultCode == RESULT_OK && intent != null){
					
					// Shows a banner naming the qualified lead, with an underlined call-list link
					// built from HTML.
					goToCallListLayout.setVisibility(View.VISIBLE);
					
					txtName.setText(intent.getStringExtra("lead_name_key"));
					txtCallList.setText(Html.fromHtml("<u>" + getString(R.string.call_list) + "</u>"));
					txtCallList.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			Intent intent = new Intent(LeadsFromSourceActivity.this, MainActivity.class);
			    			// CLEAR_TOP reuses an existing MainActivity below this one and drops
			    			// the activities above it. key_menu_id selects the call-list menu
			    			// entry.
			    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    			intent.putExtra("key_menu_id", R.id.menu_item_call_list);
			    			startActivity(intent);
			    		}
			    	});
				}
			}
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	
		// Children get the event first. The banner check only decides whether to hide it
		// afterwards.
		super.dispatchTouchEvent(ev);
		
		if (goToCallListLayout.isShown()) {
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            final int[] location = new int[2];
	            goToCallListLayout.getLocationOnScreen(location);

	            // Only the vertical band is tested. Example: a banner at y 800 with height 120
	            // hides on a press at 700 or 950 and stays on a press at 850.
	            if (ev.getY() < location[1] || ev.getY() > (location[1] + goToCallListLayout.getHeight())) {
	            	goToCallListLayout.setVisibility(View.GONE);
	            }
	        }
	    }

	    return false;
	}
	
	class LeadQueryHandler extends AsyncQueryHandler{

		public LeadQueryHandler(ContentResolver cr) {	        
			super(cr);
		}
		
		@Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case LeadDbSchema.QueryLeadsBySourceId.TOKEN_QUERY: {
            	ArrayList<Lead> list = new ArrayList<Lead>();
            	if (cursor!=null){
            		// Columns are read by position (1, 2, 3, 4 and 6), so they depend on the
            		// provider's column order. Best-to-call is true only when column 4 holds 1.
            		cursor.moveToFirst();
            		for(int i=0; i < cursor.getCount(); i++) {
            			cursor.moveToPosition(i);
            			Lead item = new Lead();
            			item.setId(cursor.getString(1));
            			item.setFirstName(cursor.getString(2));
            			item.setLastName(cursor.getString(3));
            			item.setBestToCall(cursor.getInt(4) == 1);
            			item.setSourceRelationship(cursor.getString(6));

            			list.add(item);
            		}
            		
            		// A null cursor leaves the list empty, which is then replaced by the
            		// placeholder.
            		cursor.close();
            	}
            	// Both the initial load and a resume substitute the placeholder for an empty result.
            	if (COOKIE_DEFAULT.equals(cookie)){
            		if (list.size() == 0){//means no records
                        list.add(null);
            		}
            		adapter.setData(list);
            	} else if (COOKIE_RESUME.equals(cookie)){
            		if (list.size() == 0){//means no records
                        list.add(null);
            		}
            		adapter.setData(list);
            	}
       		}
       		break;
            default:
                break;
            }
        	super.onQueryComplete(token, cookie, cursor);
        }
	}
}

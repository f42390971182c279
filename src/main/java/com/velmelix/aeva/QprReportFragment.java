/*
 * Shows one week's past demos for a profile: a header with demo, sale, CPO and lead totals, and a
 * list filtered by four radio tabs. Arguments supply the week, an optional profile id, a start tab
 * and whether a QPR update should run. When no profile id is given, the app's own profile is used
 * directly; otherwise the profile row is loaded first. Each resume or week change reformats the
 * week dates and restarts the demo loader. Its results are split into per-tab lists, totalled into
 * the header, and the start tab is chosen once.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmelix.adapter.PastDemosAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.helpers.QprUpdateTask;
import com.velmelix.view.CustomContentItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class QprReportFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        WeekReportFragment.OnWeekChangeListener {

    public static final int TAB_ALL = 0;
    public static final int TAB_QUALIFIED = 1;
    public static final int TAB_NQ = 2;
    public static final int TAB_NO_QPR = 3;

    public static final String KEY_START_TAB = "startTab";
    public static final String KEY_WEEK = "week";
    public static final String KEY_PROFILE_ID = "profile_Id";
    public static final String KEY_UPDATE_QPR = "update";

    private String profileId;
    private Profile profile;
    private Week week;
    private boolean isUpdateNeeded;
    private CancelableProgressDialog progressDialog;
    private QprUpdateTask qprUpdateTask;

    /**
     * Each loaded demo that occurred is in allDemos and in exactly one of qualifiedDemos,
     * notQualifiedDemos or noQprDemos; all are refilled in place on every demo load, so the
     * adapter and currentItems keep pointing at live lists.
     */
    private ArrayList<Demo> allDemos = new ArrayList<Demo>();
    private ArrayList<Demo> qualifiedDemos = new ArrayList<Demo>();
    private ArrayList<Demo> notQualifiedDemos = new ArrayList<Demo>();
    private ArrayList<Demo> noQprDemos = new ArrayList<Demo>();
    private ArrayList<Demo> managerNQDemos = new ArrayList<Demo>();
    /**
     * Points at the list of the tab last chosen through the radio group; stays null until the
     * first check change fires.
     */
    public ArrayList<Demo> currentItems = null;

    private CustomContentItemView demos;
    private CustomContentItemView sales;
    private CustomContentItemView cpo;
    private CustomContentItemView leads;
    private TextView weekDates;

    private RadioGroup demosTabSelector;
    private RadioButton allDemosTab;
    private RadioButton qualifiedDemosTab;
    private RadioButton notQualifiedDemosTab;
    private RadioButton noQprDemosTab;
    private ListView pastDemos;
    private PastDemosAdapter adapter;

    private int startTab = TAB_ALL;
    /**
     * True until the first demo load has applied startTab; set again before opening the QPR editor
     * so the tab in use is restored on return.
     */
    private boolean isStartTab = true;
    private int currentTab = TAB_ALL;

    /**
     * Format comes from the application in office time, so start and end dates show that zone's
     * weekday and date rather than the device's.
     */
    private SimpleDateFormat dateFormat = VectorApplication.getInstance()
            .getDateFormatInOfficeTime("EEEE MM/dd/yyyy", Locale.US);

    private QprReportFragment me;

    private View view;
    private View header;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle holding these keys.
        week = (Week) getArguments().getSerializable(KEY_WEEK);
        profileId = getArguments().getString(KEY_PROFILE_ID);
        isUpdateNeeded = getArguments().getBoolean(KEY_UPDATE_QPR);
        startTab = getArguments().getInt(KEY_START_TAB);
        if(isUpdateNeeded){
        	showProgressDialog();
        }
        // With no profile id, the app's own profile is used and the update can start at once.
        // Otherwise updateQpr waits in onLoadFinished until the profile row arrives. In both paths
        // the dialog is dismissed right after updateQpr returns.
        if(TextUtils.isEmpty(profileId)){
            profile=VectorApplication.getInstance().getProfile();
            profileId = profile.getProfileId();
            if(isUpdateNeeded){
                updateQpr();
            }
            hideProgressDialog();
        }else{
            // profile loader
            getLoaderManager().restartLoader(ProfileDbSchema.Query.TOKEN_QUERY_QPR, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qpr_report, null);
        header = inflater.inflate(R.layout.header_qpr_report, null);
        pastDemos = (ListView) view.findViewById(R.id.pastDemos);
        pastDemos.addHeaderView(header);
        adapter = new PastDemosAdapter(getActivity());
        pastDemos.setAdapter(adapter);
        pastDemos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// list positions are shifted by the header view
            	if(position < 1){
            		return;
            	}
            	Demo demo = adapter.getItem(position - 1);
            	Intent intent;
            	// Demos of the signed-in user's own profile open the customer record. Other
            	// profiles open the editable QPR screen, and the tab in use is saved as startTab.
            	// When the fragment resumes, the reload then lands on that tab instead of All.
            	if(VectorApplication.getInstance().getProfile().getProfileId().equals(profileId)){
	            	intent = new Intent(getActivity(), MasterCutomerRecordActivity.class);
	            	intent.putExtra("demo_id", demo.getId());
	            	intent.putExtra("lead_id", demo.getLeadId());
            	}else{
            		intent = new Intent(getActivity(), EnterQprInfoActivity.class);
                	intent.putExtra("demo_id", demo.getId());
                	intent.putExtra("is_editable", true);
                	startTab = currentTab;
                	isStartTab = true;
            	}
            	startActivity(intent);
            }
        });
        demos = (CustomContentItemView) header.findViewById(R.id.demos);
        sales = (CustomContentItemView) header.findViewById(R.id.sales);
        cpo = (CustomContentItemView) header.findViewById(R.id.cpo);
        leads = (CustomContentItemView) header.findViewById(R.id.leads);
        weekDates = (TextView) header.findViewById(R.id.weekDates);
        demosTabSelector = (RadioGroup) header.findViewById(R.id.demosTabSelector);
        demosTabSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case keeps currentTab, currentItems and the adapter pointing at the same
                // list; onTabChanged then gets whether the shown tab has any rows.
                switch (checkedId) {
                    case R.id.allDemos:
                        currentTab = TAB_ALL;
                        currentItems = allDemos;
                        adapter.setItems(allDemos);
                        break;
                    case R.id.qualifiedDemos:
                        currentTab = TAB_QUALIFIED;
                        currentItems = qualifiedDemos;
                        adapter.setItems(qualifiedDemos);
                        break;
                    case R.id.notQualifiedDemos:
                        currentTab = TAB_NQ;
                        currentItems = notQualifiedDemos;
                        adapter.setItems(notQualifiedDemos);
                        break;
                    case R.id.noQprDemos:
                        currentTab = TAB_NO_QPR;
                        currentItems = noQprDemos;
                        adapter.setItems(noQprDemos);
                        break;
                }
                me.onTabChanged(currentTab, adapter.getCount() > 0);
            }

        });
        demosTabSelector.check(0);
        allDemosTab = (RadioButton) header.findViewById(R.id.allDemos);
        qualifiedDemosTab = (RadioButton) header.findViewById(R.id.qualifiedDemos);
        notQualifiedDemosTab = (RadioButton) header.findViewById(R.id.notQualifiedDemos);
        noQprDemosTab = (RadioButton) header.findViewById(R.id.noQprDemos);
        return view;
    }

    /**
     * Hook called after every tab switch with the tab constant and whether the adapter is
     * non-empty; it does nothing here.
     */
    public void onTabChanged(int tab, boolean hasItem) {
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		Loader<Cursor> loader = null;
        switch (id) {
            case 110:
                // all demos of the week
                String selection= DemoDbSchema.Columns.WEEK + "=?";
                loader = new CursorLoader(getActivity(), DemoDbSchema.ALL_DEMO_URI, DemoDbSchema.Query.PROJECTION_ALL, selection, new String[]{String.valueOf(week.getWeek())}, DemoDbSchema.SORT_ORDER);
                break;
            // Filters by week and by the demo table's profile column. The column is qualified with
            // the table name, presumably because the URI joins tables that share the column name.
            // Newest demos come first.
            case DemoDbSchema.Query.TOKEN_QUERY_PROFILE:
                // demos of the week for the shown profile
                selection= DemoDbSchema.Columns.WEEK + "=? AND " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.PROFILE_ID.getName() + "=?";
                loader = new CursorLoader(getActivity(), DemoDbSchema.ALL_DEMO_URI, DemoDbSchema.Query.PROJECTION_ALL, selection, new String[]{String.valueOf(week.getWeek()), profileId}, DemoDbSchema.SORT_ORDER_TIME_DESC);
                break;
            case ProfileDbSchema.Query.TOKEN_QUERY_QPR:
                // profile
                selection= ProfileDbSchema.Columns.PROFILE_ID + "=?";
                loader = new CursorLoader(getActivity(), ProfileDbSchema.CONTENT_URI, ProfileDbSchema.Query.PROJECTION, selection, new String[]{profileId}, null);
                break;
        }
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()){
	        case 110:
	        // Both demo queries feed the same bucketing. Example: five rows where one did not
	        // occur, two are qualified, one is not qualified and one is neither give All 4,
	        // Qualified 2, NQ 1 and No QPR 1.
	        case DemoDbSchema.Query.TOKEN_QUERY_PROFILE:
	        	allDemos.clear();
				qualifiedDemos.clear();
				notQualifiedDemos.clear();
				noQprDemos.clear(); 
				managerNQDemos.clear();
	        	// A null or empty cursor still reaches fillDemoInfo, so totals and tab labels drop
	        	// to zero rather than keeping the previous week's numbers.
	        	if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Demo demo = Demo.fromCursor(cursor);
                        if (demo.getOccured()) {
                            if (demo.isQualified()) {
                                qualifiedDemos.add(demo);
                            }else if(demo.isNotQualified()){
                            	managerNQDemos.add(demo);
                            	notQualifiedDemos.add(demo);
                            }else{
                                noQprDemos.add(demo);
                            }
                            allDemos.add(demo);
                        }
                    }
                }
	        	demos.setValue(String.valueOf(allDemos.size()));
                fillDemoInfo();
	        	break;
            case ProfileDbSchema.Query.TOKEN_QUERY_QPR:
                // When the profile id matches no row, profile stays null and the progress dialog
                // is left showing.
                if(cursor!=null&&cursor.getCount()>0) {
                    cursor.moveToFirst();
                    profile = Profile.fromCursor(cursor);
                    if(isUpdateNeeded){
                    	updateQpr();
                    }
        			hideProgressDialog();
                }
                break;
        }
		    
	}
	
	/**
	 * Derives the header totals from allDemos. CPO is summed only over sales, while leads are
	 * summed over every occurred demo. Two sales reporting 5000 and 7500 give a CPO label of
	 * "$12,500".
	 */
	private void fillDemoInfo() {
		int saleCount = 0;
		int cpoValue = 0;
		int leadsValue = 0;
        for (Demo demo : allDemos) {
			if(demo.isSale()){
				saleCount++;
				cpoValue += demo.getReportedCPO().intValue();
			}
			leadsValue += demo.getLeads().intValue();
		}
		sales.setValue(String.valueOf(saleCount));
		cpo.setValue(String.format(Locale.US, "$%,d", cpoValue));
		leads.setValue(String.format(Locale.US, "%,d", leadsValue));
		// Only the first load after creation, or after returning from the QPR editor, honours
		// startTab; later reloads such as a week change fall back to All.
		if(isStartTab){
			setCurrentTab(startTab);
		}else{
			setCurrentTab(TAB_ALL);
		}
		isStartTab = false;
		// Tab labels are refreshed after the tab is set, so each shows the size of the list just
		// rebuilt.
		allDemosTab.setText(getString(R.string.wr_all_demos_count, allDemos.size()));
        qualifiedDemosTab.setText(getString(R.string.wr_qualified_demos_count, qualifiedDemos.size()));
        notQualifiedDemosTab.setText(getString(R.string.wr_not_qualified_demos_count, notQualifiedDemos.size()));
        noQprDemosTab.setText(getString(R.string.wr_no_qpr_demos_count, noQprDemos.size()));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public void onWeekChange(Week week) {
		this.week = week;
        String formattedDates = "";
        // Start and end are stored as strings of epoch milliseconds. When either is missing, the
        // header date text is cleared to an empty string.
        String startDate = week.getStartWeekDate();
        String endDate = week.getEndWeekDate();
        if (startDate != null && endDate != null) {
            // The formatter's own calendar is reused, so the dates are computed in the same zone
            // the pattern prints.
            Calendar cal = dateFormat.getCalendar();
            long start = Long.valueOf(startDate);
            long end = Long.valueOf(endDate);
            cal.setTimeInMillis(start);
            formattedDates = dateFormat.format(cal.getTime());
            cal.setTimeInMillis(end);
            formattedDates += " - "+dateFormat.format(cal.getTime());
        }
        weekDates.setText(formattedDates.toUpperCase(Locale.US));
        // The loader manager needs an attached activity; when detached, only the header text is
        // updated, and the reload happens on the next resume.
        if(getActivity()!=null){
        	getLoaderManager().restartLoader(DemoDbSchema.Query.TOKEN_QUERY_PROFILE, null, this);
        }
	}

	public int getQulifiedDemoSize() {
		return qualifiedDemos.size();
	}
	
	public int getCurrentTab(){
        return currentTab;
    }
	
	/**
	 * Checking a button in the group also fires the group's listener. That listener records
	 * currentTab and currentItems, so this method needs to set only the button and the adapter.
	 * Unknown tab values fall through to All.
	 */
	public void setCurrentTab(int tab){
        switch (tab) {
	        case TAB_QUALIFIED:
	            qualifiedDemosTab.setChecked(true);
	            adapter.setItems(qualifiedDemos);
	        	break;
	        case TAB_NQ:
                notQualifiedDemosTab.setChecked(true);
                adapter.setItems(notQualifiedDemos);
                break;
	        case TAB_NO_QPR:
	        	noQprDemosTab.setChecked(true);
	            adapter.setItems(noQprDemos);
	       	 	break;
	        case TAB_ALL:
        	default:
        		allDemosTab.setChecked(true);
	            adapter.setItems(allDemos);
        		break;
            
        }
    }
	
	@Override
    public void onResume() {
        // Re-applying the week on every resume reloads demos, so changes made in the opened detail
        // screens show up when the user comes back.
        if(week!=null){
            onWeekChange(week);
        }
        super.onResume();
    }
	
	public void updateQpr() {
        // Needs both the profile and the week; otherwise no task is created and the call does
        // nothing.
        if (profile != null && week != null) {
            qprUpdateTask = new QprUpdateTask(getActivity().getApplicationContext(),profile, week.getWeek(), true);
            qprUpdateTask.execute();
        }
    }
	
	private void showProgressDialog() {
        // The dialog is created once, lazily, and later calls only re-show it when it is hidden,
        // so repeated calls never stack dialogs.
        if(progressDialog==null) {
			progressDialog = new CancelableProgressDialog(getActivity(), R.string.progress, false);
			progressDialog.setMessage(R.string.loading);
        }
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
    }

    private void hideProgressDialog() {
    	if(progressDialog!=null&&progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }
  
}

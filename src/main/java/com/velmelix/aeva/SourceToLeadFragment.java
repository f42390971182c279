/*
 * Shows lead sources in a tabbed pager, with the pages supplied by the pager adapter. update()
 * queries all sources, and the handler passes a non-empty cursor to GetAllContactAsyncTask, which
 * builds LeadSource objects off the main thread and then updates the adapter and tab indicator. A
 * separate query enables the host's navigation button once any non-deleted source has been
 * contacted. After the process activity returns a contact type, sources are queried again, and the
 * process activity reopens when ProcessCursorHelper.isAllContactUsed is true. A broadcast
 * receiver, registered while the fragment is visible, switches pages or reloads.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.adapter.SourceToLeadPagerAdapter;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.helpers.ProcessCursorHelper;
import com.velmelix.pageindicator.PageIndicator;
import com.velmelix.pageindicator.TabPageIndicator;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;

public class SourceToLeadFragment extends Fragment implements IUpdatable
{
	/**
	 * Tokens choose what onQueryComplete does with each cursor.
	 */
	private static final int TOKEN_ALL_CONTACT = 10;
	private static final int TOKEN_ALL_CONTACT_USED = 11;
	private static final int TOKEN_SELECT_ALL_LEADS_SOURCE = 70;
	
	public static final String CONTACT_TYPE = "contact_type";
	public static final String PAGE_ID = "page_id";
	public static final String CHANGE_PAGE = "change_page";
	public static final String REFRESH_ALL_PAGE = "refresh_all_page";
	public static final String KEY_FROM_ACTIVITY = "from_activity";
	
	/**
	 * Defaults to SMS until a result from the process activity replaces it.
	 */
	private LeadSource.ContactType contactType = LeadSource.ContactType.SMS; 
	public static final int START_SOURCE_TO_LEAD_PROCESS_ACTIVITY = 11254;
	
	protected SourceToLeadPagerAdapter adapter;
	private LeadSourceQueryHandler handler;
	private ViewPager pager;
	private PageIndicator indicator;
	private ResponseReceiver localReceiver;
	private IntentFilter intentFilter;
	private CancelableProgressDialog progressDialog;
	private NavigationButton navBarButton;
	
	private boolean fromActivity = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The theme wrapper makes the tab layout inflate with WhiteTabsTheme.
		Context context = new ContextThemeWrapper(getActivity(), R.style.WhiteTabsTheme);
		LayoutInflater localInflater = inflater.cloneInContext(context);
		View view = localInflater.inflate(R.layout.fragment_source_to_lead, container, false);
		
		if(getArguments() != null)
		{
			this.fromActivity = getArguments().getBoolean(KEY_FROM_ACTIVITY, false);
		}
		
		//handler for query
		handler = new LeadSourceQueryHandler(getActivity().getContentResolver());
		
		if(getActivity() != null)
		{
			adapter = new SourceToLeadPagerAdapter(getActivity());
			pager = (ViewPager)view.findViewById(R.id.pager);
		    pager.setAdapter(adapter);
		    
		    indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
		    indicator.setViewPager(pager);
		    indicator.setOnPageChangeListener(new SourceToLeadOnPageListener());
		    
		    // The button is looked up in the host activity; hosts without it leave this null, and
		    // every enable call is then skipped.
		    navBarButton = (NavigationButton)getActivity().findViewById(R.id.navBarButton);
		    containUsedContact();
		    
		    update();
		    		    
		    localReceiver = new ResponseReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction(CHANGE_PAGE);
			intentFilter.addAction(REFRESH_ALL_PAGE);
			// Registered here and in onHiddenChanged when shown, and unregistered when hidden;
			// onDestroy unregisters only if the fragment is not hidden, because hiding already
			// unregistered it.
			getActivity().registerReceiver(localReceiver, intentFilter);
	    	
		}
		
		return view;
	}

	@Override
	public void update()
	{
		getSources(TOKEN_ALL_CONTACT);
		
	}
	/**
	 * The same query feeds different handling depending on the token passed.
	 */
	public void getSources(int token)
	{
		handler.startQuery(token, null, LeadSourceDbSchema.CONTENT_URI_ALL_SOURCES, null, null, null, null);
	}
	
	private void containUsedContact()
	{
		// Runs only while the button exists and is still disabled; once it is enabled, no further
		// checks are made.
		if(navBarButton != null && !navBarButton.isEnabled())
		{
			// Only existence matters, so the sort clause adds LIMIT 1. It matches a row whose
			// DELETED is not 1 and that has any contacted flag equal to 1.
			handler.startQuery(TOKEN_SELECT_ALL_LEADS_SOURCE, null, LeadSourceDbSchema.CONTENT_URI, LeadSourceDbSchema.Query.PROJECTION, 
				LeadSourceDbSchema.Columns.DELETED+"<> 1 and ("+LeadSourceDbSchema.Columns.CONTACTED_BY_SMS+"= 1 or "+
				LeadSourceDbSchema.Columns.CONTACTED_BY_FB+"= 1 or "+
				LeadSourceDbSchema.Columns.CONTACTED_BY_EMAIL+"= 1 or "+
				LeadSourceDbSchema.Columns.CONTACTED_BY_PHONE+"= 1  )", null, LeadSourceDbSchema.Columns.ID+" DESC LIMIT 1");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		if(getActivity()!=null && !hidden)
		{
			getActivity().registerReceiver(localReceiver, intentFilter);
			containUsedContact();
			getSources(TOKEN_ALL_CONTACT);
		}
		else if(getActivity()!=null && hidden)
		{
			getActivity().unregisterReceiver(localReceiver);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Needs RESULT_OK, this fragment's request code and an Intent; a missing contact type
		// below skips the reload.
		if(resultCode == Activity.RESULT_OK && requestCode == START_SOURCE_TO_LEAD_PROCESS_ACTIVITY && data!=null)
		{
			contactType =  (LeadSource.ContactType) data.getSerializableExtra(CONTACT_TYPE);
			
			if(contactType != null)
			{
				containUsedContact();
				getSources(TOKEN_ALL_CONTACT_USED);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Exceptions from super.onDestroy or unregisterReceiver are caught and ignored.
		try
		{
			super.onDestroy();
			if (getActivity() != null && !isHidden())
			{
				getActivity().unregisterReceiver(localReceiver);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void showProgressDialog()
	{
		if(progressDialog == null)
		{
			progressDialog = new CancelableProgressDialog(getActivity(), R.string.progress, false);
			progressDialog.setMessage(R.string.loading);
		}
		
		if(!progressDialog.isShowing()){progressDialog.show();}
	}
	
	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	private void hideProgressDialog()
	{
		if(progressDialog!= null && progressDialog.isShowing()){progressDialog.dismiss();}
	}
	
	class LeadSourceQueryHandler extends AsyncQueryHandler 
	{

		public LeadSourceQueryHandler(ContentResolver cr)
		{
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// A null cursor is ignored for every token.
			if(cursor != null)
			{
				cursor.moveToFirst();
				
				switch(token)
				{
				case TOKEN_SELECT_ALL_LEADS_SOURCE:
					
					// The button is only ever enabled here, never disabled.
					if(cursor.getCount() > 0)
					{
						if(navBarButton != null)
							navBarButton.setEnabled(true);
						
					}
					cursor.close();
					
					break;
				
				case TOKEN_ALL_CONTACT:
					
					if(cursor!=null && cursor.getCount()>0)
					{
						// The task closes the cursor itself, so it is not closed in this branch.
						new GetAllContactAsyncTask().execute(cursor);
					}
					else
					{
						// With no sources, the pages are reset to an empty list and the navigation
						// button is enabled.
						adapter.refreshPagesList();
						adapter.setData(new ArrayList<LeadSource>());
						indicator.notifyDataSetChanged();
						if(navBarButton != null)
							navBarButton.setEnabled(true);
						cursor.close();
					}
					
					break;
				case TOKEN_ALL_CONTACT_USED:
					
					// When the helper reports that every contact of this type is used, the process
					// activity starts again with the same flag.
					if(ProcessCursorHelper.isAllContactUsed(contactType, cursor))
					{
						Intent intent = new Intent(getActivity(), SourceToLeadProcessActivity.class);
						intent.putExtra(CONTACT_TYPE, contactType);
						intent.putExtra(SourceToLeadFragment.KEY_FROM_ACTIVITY, fromActivity);
						startActivity(intent);
					}
					cursor.close();
					
					break;
				}
			}
				
				
		}
		
	}
	
	class GetAllContactAsyncTask extends AsyncTask<Cursor, Void, ArrayList<LeadSource>>
	{
		@Override
		protected ArrayList<LeadSource> doInBackground(Cursor... params)
		{
			// Reads and closes the cursor on the background thread.
			ArrayList<LeadSource> sources = ProcessCursorHelper.getAllSources(params[0]);
			params[0].close();
			return sources;
		}
		
		@Override
		protected void onPostExecute(ArrayList<LeadSource> result)
		{
			// Runs on the main thread, so it can update the adapter and indicator directly.
			adapter.refreshPagesList();
			adapter.setData(result);
			indicator.notifyDataSetChanged();
			hideProgressDialog();
		}
	}
	
	public class ResponseReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// Both actions are checked on their own, so one broadcast carrying either action
			// triggers its branch.
			if(action.equals(CHANGE_PAGE))
			{
				LeadSource.ContactType contactType = (LeadSource.ContactType) intent.getSerializableExtra(CONTACT_TYPE);
				// The adapter maps the contact type to its page index.
				pager.setCurrentItem(adapter.getPageIdByType(contactType));
			}
			
			if(action.equals(REFRESH_ALL_PAGE))
			{
				containUsedContact();
				getSources(TOKEN_ALL_CONTACT);
			}
		}
	}
	
	private class SourceToLeadOnPageListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Keeps the adapter's current page in step with the pager.
			adapter.setCurrentPage(position);
		}
	}

}

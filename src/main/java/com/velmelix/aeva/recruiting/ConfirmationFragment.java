/*
 * Shows the outcome of a recruit submission: how many contacts succeeded, the names that failed,
 * or a finish message. It also records each successful recruit as a submitted row and forces a
 * sync. Everything comes from the fragment arguments. onResume loads them only while KEY_REFRESH
 * is true and clears it first, so the inserts happen once for each set of arguments.
 * PersonalRecruitsSubmittedHandler starts a forced sync each time an insert with token 80
 * completes.
 */
package com.velmelix.aeva.recruiting;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.R;
import com.velmelix.db.PersonalRecruitsSubmittedDbSchema;
import com.velmelix.db.entity.PersonalRecruitsSubmitted;
import com.velmelix.db.entity.Recruit;
import com.velmelix.net.sync.SyncHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ConfirmationFragment extends Fragment {

	private ArrayList<Recruit> failedContactsList = new ArrayList<Recruit>();
	private ArrayList<Recruit> successfullContactsList = new ArrayList<Recruit>();
	/**
	 * Argument keys shared with ConfirmationActivity, which reads the two list keys from its own
	 * intent too.
	 */
	public static final String KEY_FAILED_CONTACTS_LIST = "failed_list";
	public static final String KEY_SUCCESSFUL_CONTACTS_LIST = "successfull_list";
	public static final String KEY_FINISH = "finish";
	public static final String KEY_REFRESH = "refresh_fragment";
	public static final String KEY_STARTED_FROM_ACTIVITY = "started_from_activity";
	
	private PersonalRecruitsSubmittedHandler handler;
	
	private ListView failedContacts;
	/**
	 * When true, the counts and failed list are replaced by the finish text.
	 */
	private boolean finish = false;
	private boolean startedFromActivity = false;
	
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_confirmation, null);
		
		view.findViewById(R.id.slidingMenuBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).toggle();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (getArguments() != null) {
			// A missing key reads as false, so no reload happens.
			boolean toRefresh = getArguments().getBoolean(KEY_REFRESH);

			if (toRefresh) {
				// The flag is cleared before loading, so a later resume neither reloads nor
				// inserts the recruits again.
				getArguments().putBoolean(KEY_REFRESH, false);
				updateFragmentWithNewData();
			}
		}
	}
	
	/**
	 * Uses the view from onCreateView, so it must run after the view has been created.
	 */
	private void updateViews() {
		if (startedFromActivity) {
			view.findViewById(R.id.fragmentActionBar).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.fragmentActionBar).setVisibility(View.VISIBLE);
		}
		
		// The header and adapter are reset first, so a reload without failures shows nothing left
		// from a previous load.
		view.findViewById(R.id.headerFailedContacts).setVisibility(View.GONE);
		failedContacts = (ListView)view.findViewById(R.id.failedContacts);
		failedContacts.setAdapter(null);
		TextView contactsCount = (TextView)view.findViewById(R.id.contactsCount);
		
		if (finish) {
			contactsCount.setText(getString(R.string.recruit_finish));
		} else {
			if (failedContactsList.size() > 0) {
				view.findViewById(R.id.headerFailedContacts).setVisibility(View.VISIBLE);
				String[] namesArray = new String[failedContactsList.size()];
				for (int i = 0; i < failedContactsList.size(); i++) {
					// Each failed entry is shown as "first last".
					namesArray[i] = failedContactsList.get(i).getFirstName() + " " + failedContactsList.get(i).getLastName(); 
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_failed_contact, R.id.name, namesArray);
				failedContacts.setAdapter(adapter);
				// With 3 successes and 2 failures the text gets "3" and "5". The %,d format in
				// Locale.US groups digits, as in 1,234.
				contactsCount.setText(getString(R.string.recruit_partially_successfully, 
						String.format(Locale.US, "%,d", successfullContactsList.size()),
						String.format(Locale.US, "%,d", failedContactsList.size() + successfullContactsList.size())));
			} else {
				// Only successful contacts exist here, so the single count is passed as an int.
				contactsCount.setText(getString(R.string.recruit_successfully, successfullContactsList.size()));
			}
		}
	}
	
	private void updateFragmentWithNewData() {
		// All state is reset, so values from earlier arguments cannot survive a reload.
		failedContactsList = new ArrayList<Recruit>();
		successfullContactsList = new ArrayList<Recruit>();
		finish = false;
		startedFromActivity = false;
		if (getArguments() != null) {
			
			// A single handler is created lazily and reused across reloads.
			if (handler == null) {
				handler = new PersonalRecruitsSubmittedHandler(getActivity().getContentResolver());
			}
			
			ArrayList<Recruit> failedList = (ArrayList<Recruit>)getArguments().getSerializable(KEY_FAILED_CONTACTS_LIST);
			if (failedList != null) {
				this.failedContactsList = failedList;
			}
			ArrayList<Recruit> successfullList = (ArrayList<Recruit>)getArguments().getSerializable(KEY_SUCCESSFUL_CONTACTS_LIST);
			if (successfullList != null) {
				this.successfullContactsList = successfullList;
				
				for (Recruit recruit : successfullList) {
					PersonalRecruitsSubmitted submitted = recruit.convertToSubmittedRecruit();
					
					((BaseActivity)getActivity()).startInsertWithSync(handler, submitted, 80, PersonalRecruitsSubmittedDbSchema.CONTENT_URI);
				}
			} 
			
			// finish and startedFromActivity are read last and then shape updateViews.
			finish = getArguments().getBoolean(KEY_FINISH, false);
			startedFromActivity = getArguments().getBoolean(KEY_STARTED_FROM_ACTIVITY, false);
		}
	
		updateViews();
	}
	
	/**
	 * Receives the completions of the inserts started through BaseActivity.startInsertWithSync.
	 */
	class PersonalRecruitsSubmittedHandler extends AsyncQueryHandler {

		/**
		 * Captured when the handler is built, which needs getActivity() to be non-null at that
		 * moment. The application context then outlives the fragment's activity.
		 */
		private final Context appContext = getActivity().getApplicationContext();

		public PersonalRecruitsSubmittedHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			switch(token) {
			// Only token 80, the submitted-recruit insert, starts the forced sync; other tokens do
			// nothing.
			case 80:
				SyncHelper.getInstance().startSyncForce(appContext);
				break;
			}
			
		}
		
		
		
		
	}
}

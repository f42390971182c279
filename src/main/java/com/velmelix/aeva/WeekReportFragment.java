/*
 * Shows the report for one week in a tabbed pager and lets the user pick another week or send the
 * QPR for it. onAttach creates the query handler and calls update, which either asks for the
 * company's current week or reapplies a week already picked. All query results come back in
 * WeekReportQueryHandler.onQueryComplete, routed by token. A loaded week goes into the pager
 * adapter and the week label, and then a QPR query decides whether the action button stays
 * visible. Choosing a week in the picker dialog calls onWeekSet, which sets isWeekChanged so that
 * later update calls keep that week instead of returning to the current one.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.adapter.WeekReportPagerAdapter;
import com.velmelix.db.QprDbSchema;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.PickerWeekDialog;
import com.velmelix.dialog.SetWeekButtonPressListener;
import com.velmelix.dialog.WeekReportActionDialog;
import com.velmelix.pageindicator.PageIndicator;
import com.velmelix.pageindicator.TabPageIndicator;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekReportFragment extends Fragment implements OnClickListener, SetWeekButtonPressListener, IUpdatable {

	/**
	 * Argument key read in onCreateView; when true the screen shows btnBack, hides the sliding
	 * menu button, and the back click finishes the activity instead of toggling the menu.
	 */
	public static final String KEY_IS_ACTIVITY = "is_activity";
	/**
	 * Token 0 marks single-week query results in onQueryComplete, apart from the all-weeks and QPR
	 * tokens.
	 */
	private static final int TOKEN_WEEK = 0;
	private ViewPager pager;
	private PageIndicator indicator;
	private View slidingMenuBtn;
	private WeekReportPagerAdapter adapter;
	private Week week;
	private RelativeLayout txtThanksLayout;
	private WeekReportQueryHandler handler;
	private boolean isActivity = false;
	private View action;
	private View actionDivider;
	/**
	 * Together with selectedYear, set only in onWeekSet and passed to PickerWeekDialog as the
	 * preselected entry.
	 */
	private int selectedWeek;
	private int selectedYear;
	private TextView weekNumber;
	/**
	 * Once true, update() reapplies the stored week instead of querying the current week again.
	 */
	private boolean isWeekChanged = false;
	private View view;

	private WeekReportActionDialog actionsDialog;

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, the stored week is pushed back into the adapter so the
		// pages display it.
		if (!hidden && adapter != null && week != null) {
			adapter.setWeek(week);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The handler must exist before update(), because requestWeek starts its query through it.
		handler = new WeekReportQueryHandler(activity.getContentResolver());
		update();
	}
	@Override
	public void update() {
		if (!isWeekChanged){
			requestWeek(0);
		}
		else if (week != null) {
			onWeekSet(week);
		}
	}

	/**
	 * A value of 0 asks for the row flagged CURRENT_WEEK=1, but only when the fragment is added
	 * and the handler exists. Otherwise the row is matched by its WEEK column, limited to the
	 * profile's company.
	 */
	private void requestWeek(int week) {
		Profile profile = VectorApplication.getInstance().getProfile();
		if (isAdded() && week == 0 && handler != null) {
			handler.startQuery(TOKEN_WEEK, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION, 
					WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND " + WeekDbSchema.Columns.CURRENT_WEEK + "=1", 
					new String[] {profile.getCompanyNumber()}, null );
		}
		else {
			handler.startQuery(TOKEN_WEEK, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION, 
					WeekDbSchema.Columns.COMPANY_NUMBER + "=? AND " + WeekDbSchema.Columns.WEEK + "=?", 
					new String[] {profile.getCompanyNumber(), String.valueOf(week)}, null );
		}
	}

	private void requestQpr(int week) {
		Profile profile = VectorApplication.getInstance().getProfile();
		// Any row returned means this profile already finalized the QPR for that week. Its result
		// then hides the action.
		handler.startQuery(QprDbSchema.Query.TOKEN_QUERY, null, QprDbSchema.CONTENT_URI, QprDbSchema.Query.PROJECTION, 
				QprDbSchema.Columns.PROFILE_ID + "=? AND " + QprDbSchema.Columns.WEEK + "=? AND " + QprDbSchema.Columns.FINALIZED_AT + " NOT NULL", 
				new String[] {profile.getProfileId(), String.valueOf(week)}, null );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a themed context makes the tabs and pages pick up WhiteBoldTabsTheme.
		Context context = new ContextThemeWrapper(getActivity(), R.style.WhiteBoldTabsTheme);
		LayoutInflater localInflater = inflater.cloneInContext(context);
		if (getArguments() != null) {
			this.isActivity = getArguments().getBoolean(KEY_IS_ACTIVITY, false);
		}
		view = localInflater.inflate(R.layout.fragment_week_report, null);
		slidingMenuBtn = view.findViewById(R.id.btnSlidingMenu);
		view.findViewById(R.id.weekPic).setOnClickListener(this);
		action = view.findViewById(R.id.action);
		action.setOnClickListener(this);
		actionDivider = view.findViewById(R.id.actionDivider);	

		txtThanksLayout = (RelativeLayout)view.findViewById(R.id.txtThanks);
		// Any touch-down on the visible thanks banner hides it. Returning false leaves the event
		// unconsumed.
		txtThanksLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (txtThanksLayout.isShown())
						txtThanksLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// The pages are nested fragments, so they use the child fragment manager.
		adapter = new WeekReportPagerAdapter(getChildFragmentManager());
		view.findViewById(R.id.back).setOnClickListener(this);
		if (isActivity) {
			view.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
			slidingMenuBtn.setVisibility(View.GONE);
		}
		else {
			slidingMenuBtn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.btnBack).setVisibility(View.GONE);
		}
		pager = (ViewPager)view.findViewById(R.id.reportSections);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator)view.findViewById(R.id.reportSectionTabs);
		indicator.setViewPager(pager);
		// After each page change the pager is re-measured and redrawn.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pager.requestLayout();
				pager.invalidate();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		weekNumber = (TextView)view.findViewById(R.id.weekNumber);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (isActivity) {
				getActivity().finish();
			}
			else {
				((BaseActivity) getActivity()).toggle();
			}
			break;
		case R.id.weekPic:{
			// Loads every week of the company, sorted by WEEK. The all-weeks result opens the
			// picker dialog.
			handler.startQuery(WeekDbSchema.Query.TOKEN_QUERY_ALL, null, WeekDbSchema.CONTENT_URI, WeekDbSchema.Query.PROJECTION, 
					WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=?", 
					new String[] {VectorApplication.getInstance().getProfile().getCompanyNumber()},
					WeekDbSchema.Columns.WEEK.getName());
			break;
		}
		case R.id.action:
			// The dialog offers a single option. Choosing it sends the QPR, hides the action and
			// its divider, and shows the thanks banner.
			ArrayList<String> options = new ArrayList<String>();
			options.add(getString(R.string.wr_action));
			OnItemClickListener listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					actionsDialog.dismiss();
					sendQprToOffice();
					WeekReportFragment.this.action.setVisibility(View.GONE);
					WeekReportFragment.this.actionDivider.setVisibility(View.GONE);
					txtThanksLayout.setVisibility(View.VISIBLE);
				}
			};
			actionsDialog = new WeekReportActionDialog(getActivity(), options, listener);
			break;
		}
	}

	private void sendQprToOffice() {
		// Page 0 is cast to QprReportFragment. The call returns null while that page's fragment
		// does not exist yet, and then nothing is sent.
		QprReportFragment fragment = (QprReportFragment) adapter.findFragment(0);
		if (fragment != null) {
			fragment.updateQpr();
		}

	}

	@Override
	public void onWeekSet(Week w) {
		// Called back from PickerWeekDialog. It stores the picked week, updates the pager and the
		// label, and marks the week as user-chosen.
		selectedWeek = w.getWeek();
		selectedYear = w.getYear();
		this.week = w;
		adapter.setWeek(week);
		weekNumber.setText(String.valueOf(week.getWeekNumber()));
		isWeekChanged = true;
		long now = Calendar.getInstance().getTimeInMillis();
		// the action stays available for two weeks after the week's start
		long tooLate = Long.valueOf(week.getStartDate()) + 1209600000L;
		L.e(getClass().getSimpleName(), "now: " + now + ", tooLate: " + tooLate);
		if (now > tooLate) {
			action.setVisibility(View.GONE);
			actionDivider.setVisibility(View.GONE);
		}
		else {
			// Inside the window the action is shown at first; the QPR query result may hide it
			// again if a finalized QPR exists.
			action.setVisibility(View.VISIBLE);
			actionDivider.setVisibility(View.VISIBLE);
			requestQpr(week.getWeek());
		}
	}
	public interface OnWeekChangeListener {
		public void onWeekChange(Week week);
	}

	class WeekReportQueryHandler extends AsyncQueryHandler {

		public WeekReportQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Tokens route the results: TOKEN_WEEK loads one week, the all-weeks query lists the
			// weeks for the picker, and the QPR query checks for a finalized QPR.
			switch (token) {
			case TOKEN_WEEK:
				// A null or empty cursor keeps whatever week was shown before.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					week = Week.fromCursor(cursor);
					adapter.setWeek(week);
					weekNumber.setText(String.valueOf(week.getWeekNumber()));
					// Each freshly loaded week is followed by the QPR check that sets the action's
					// visibility.
					requestQpr(week.getWeek());
				}
				break;
			case WeekDbSchema.Query.TOKEN_QUERY_ALL:{
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					ArrayList<Week> weeks = new ArrayList<Week>();
					do {
						weeks.add(Week.fromCursor(cursor));
					}
					while (cursor.moveToNext());
					// This fragment is passed as the listener, so the pick lands in onWeekSet.
					new PickerWeekDialog(getActivity(), WeekReportFragment.this, weeks, selectedWeek, selectedYear);
				}
				break;
			}
			case QprDbSchema.Query.TOKEN_QUERY:
				if (cursor != null && cursor.getCount() > 0) {
					action.setVisibility(View.GONE);
					actionDivider.setVisibility(View.GONE);
				}
				else {
					action.setVisibility(View.VISIBLE);
					actionDivider.setVisibility(View.VISIBLE);
				}
				break;
			}

			super.onQueryComplete(token, cookie, cursor);
			// The cursor is closed once handling ends, so no result may keep a reference to it
			// after this method.
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}

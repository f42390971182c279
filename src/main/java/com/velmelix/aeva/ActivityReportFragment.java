/*
 * Shows the weekly collated activity totals for the current profile. A cursor loader fetches the
 * newest WEEK-type report for the selected week and passes its call and demo figures to the two
 * stats views. The week comes from the KEY_WEEK argument and can be replaced through onWeekChange,
 * which also redraws the date-range header and restarts the loader. onResume replays onWeekChange,
 * so the header and data refresh each time the fragment returns.
 */
package com.velmelix.aeva;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.view.DemoStatsView;
import com.velmelix.view.PhoneStatsView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityReportFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, WeekReportFragment.OnWeekChangeListener {
	private Week week;
	/**
	 * Formats dates in office time. onWeekChange also uses this formatter's own Calendar to
	 * convert epoch millis, so the two share state.
	 */
	private SimpleDateFormat dateFormat = VectorApplication.getInstance().getDateFormatInOfficeTime("EEEE MM/dd/yyyy", Locale.US);
	private View view;
	private TextView weekDates;
	private Profile profile;

	PhoneStatsView phoneStats;
	DemoStatsView demoStats;

	public final static String KEY_WEEK = "week";

	public ActivityReportFragment() {
		this.profile = VectorApplication.getInstance().getProfile();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set; a null week here means onCreateView starts no loader.
		this.week = ((Week) getArguments().getSerializable(KEY_WEEK));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_activity_report, null);
		this.weekDates = ((TextView) this.view.findViewById(R.id.weekDates));
		phoneStats = (PhoneStatsView) this.view.findViewById(R.id.phoneStats);
		demoStats = (DemoStatsView) this.view.findViewById(R.id.demoStats);


		if (this.week != null) {
			// 360 is the only loader id, and onCreateLoader and onLoadFinished handle only this
			// value.
			getLoaderManager().initLoader(360, null, this);
		}

		return this.view;
	}

	@Override
	public void onWeekChange(Week week) {
		this.week = week;
		String weekDates = "";

		// Both bounds are epoch-millisecond strings. If either one is null, the header is set to
		// empty text; non-numeric text makes Long.valueOf throw.
		String startWeekDatestr = week.getStartWeekDate();
		String endWeekDatestr = week.getEndWeekDate();

		if (startWeekDatestr != null && endWeekDatestr != null) {

			Calendar c = dateFormat.getCalendar();

			long startWeekDate = Long.valueOf(startWeekDatestr);
			long endWeekDate = Long.valueOf(endWeekDatestr);

			c.setTimeInMillis(startWeekDate);

			weekDates = dateFormat.format(c.getTime());

			c.setTimeInMillis(endWeekDate);

			weekDates += " - " + dateFormat.format(c.getTime());
		}

		// Runs before the activity check, so onCreateView must already have set weekDates.
		this.weekDates.setText(weekDates.toUpperCase(Locale.US));

		// A detached fragment has no usable loader manager to restart.
		if (getActivity() == null) {
			return;
		}

		getLoaderManager().restartLoader(360, null, this);
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so the header and data reload on each resume.
		if (this.week != null) {
			onWeekChange(this.week);
		}

		super.onResume();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;

		switch (id) {
			case 360:
				// "DESC LIMIT 1" is passed in the sort-order argument, so only the matching row
				// with the highest _ID is returned.
				cursorLoader = new CursorLoader(
						getActivity(),
						CollatedActivityReportDbSchema.CONTENT_URI,
						CollatedActivityReportDbSchema.Query.PROJECTION,
						CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and "
								+ CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=? and "
								+ CollatedActivityReportDbSchema.Columns.WEEK + " = ?",
						new String[]{this.profile.getProfileId(),
								CollatedActivityReport.ReportType.WEEK
										.toString(), String.valueOf(week.getWeek())}, CollatedActivityReportDbSchema.Columns._ID + " DESC LIMIT 1");
				break;
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 360:
				CollatedActivityReport report = new CollatedActivityReport();

				// When the week has no row, the stats show the values of an empty
				// CollatedActivityReport.
				if (data != null && data.getCount() > 0) {
					data.moveToFirst();

					report = CollatedActivityReport.fromCursor(data, false);
				}

				phoneStats.setData(report.getCalls(),
						report.getReached(),
						report.getScheduled());

				// Ratios are computed from the data just set, so each setData call must come
				// first.
				phoneStats.calculateRation();

				demoStats.setData(report.getDemosScheduled(),
						report.getDemosCompleted(),
						report.getSales(),
						report.getCpoReported(),
						report.getLeads());

				demoStats.calculateRation();

				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
}

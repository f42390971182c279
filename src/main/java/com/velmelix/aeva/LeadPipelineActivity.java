/*
 * Shows a pipeline summary of lead counts for one rep profile. onCreate fills the adapter from a
 * freshly constructed report so the rows appear at once, then getReport queries the latest
 * collated report for that profile. DbHandler rebuilds the rows from the row it receives through
 * fillInData. The list interleaves entries with a null category, empty label and zero count
 * between the labelled counts.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.LeadPipelineAdapter;
import com.velmelix.db.CollatedRepLeadsReportDbSchema;
import com.velmelix.db.entity.CollatedRepLeadsReport;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class LeadPipelineActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String KEY_REP_PROFILE_ID = "rep_profile_id";

	private String repProfileId = "";

	private AsyncQueryHandler handler;

	private ArrayList<CallFilter> categoriesList;

	private LeadPipelineAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead_pipeline);

		if (getIntent() != null) {
			// A missing extra gives null, and getReport then skips the query, as it does for an
			// empty string.
			repProfileId = getIntent().getStringExtra(KEY_REP_PROFILE_ID);
		}

		((TextView) findViewById(R.id.actionBarTitle))
				.setText(R.string.lead_pipeline);

		handler = new DbHandler(getContentResolver());
		adapter = new LeadPipelineAdapter(this);

		// Builds the rows before any query so the list is populated while the report loads.
		fillInData(new CollatedRepLeadsReport());

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);

		getReport();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void saveActivityIntent() {
	}

	private void getReport() {
		if (!TextUtils.isEmpty(repProfileId)) {
			// Token 370 matches DbHandler; the sort argument carries " DESC LIMIT 1" to ask for
			// the single row with the highest _ID, and only the first row is read in any case.
			handler.startQuery(370, null,
					CollatedRepLeadsReportDbSchema.CONTENT_URI,
					CollatedRepLeadsReportDbSchema.Query.PROJECTION,
					CollatedRepLeadsReportDbSchema.Columns.PROFILE_ID + "=?",
					new String[] { repProfileId },
					CollatedRepLeadsReportDbSchema.Columns._ID + " DESC LIMIT 1");
		}

	}

	class DbHandler extends AsyncQueryHandler {

		public DbHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 370:
				// The cursor is closed on both branches; an empty result leaves the placeholder
				// rows in place.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					CollatedRepLeadsReport report = CollatedRepLeadsReport
							.fromCursor(cursor);
					fillInData(report);
					cursor.close();

				} else if (cursor != null) {
					cursor.close();
				}
				break;
			}
		}

	}

	public void fillInData(CollatedRepLeadsReport report) {
		// A new list is built on each call and handed to the adapter, so old rows are not reused.
		categoriesList = new ArrayList<CallFilter>();
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList
				.add(new CallFilter(
						CallFilter.CallCategory.NONE,
						getString(R.string.source_list),
						report.getLeadSources()));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(
				CallFilter.CallCategory.NONE,
				getString(R.string.leads_to_qualify),
				report.getLeadToProcess()));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList
				.add(new CallFilter(
						CallFilter.CallCategory.NONE,
						getString(R.string.qualified_leads),
						(report.getQualified5StarLeads() + report
								.getQualified4StarLeads() + report
								.getQualified3StarLeads())));
		categoriesList.add(new CallFilter(
				CallFilter.CallCategory.STARS_5,
				getString(R.string.stars_5),
				report.getQualified5StarLeads()));
		categoriesList.add(new CallFilter(
				CallFilter.CallCategory.STARS_4,
				getString(R.string.stars_4),
				report.getQualified4StarLeads()));
		categoriesList.add(new CallFilter(
				CallFilter.CallCategory.STARS_3,
				getString(R.string.stars_3),
				report.getQualified3StarLeads()));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.JUICED,
				getString(R.string.juiced), report.getJuiced()));
		categoriesList.add(new CallFilter(null, "", 0));
		// Two blank entries in a row precede the best-to-call-first count.
		categoriesList.add(new CallFilter(null, "", 0));
		// This count row has a label but a null category, unlike the other labelled rows.
		categoriesList.add(new CallFilter(null, getString(R.string.best_to_call_first),
				report.getBestToCallFirst()));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(null, "", 0));
		categoriesList.add(new CallFilter(CallFilter.CallCategory.UNKNOWN,
				getString(R.string.unknown), report.getUnknownLeads()));

		adapter.setData(categoriesList);
	}
}

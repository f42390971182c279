/*
 * Lists call records whose owner id equals the id passed as KEY_LEAD_ID, in the schema's
 * descending sort order. onCreate starts an asynchronous query and binds the adapter to the list;
 * LastCalledHandler fills that adapter when the query completes. KEY_IS_CALL_RECORDS only selects
 * which title is shown.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.LastCalledAdapter;
import com.velmelix.db.CallDbSchema;
import com.velmelix.db.entity.Call;
import com.velmelix.db.entity.Lead;

public class LastCalledActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String KEY_LEAD_ID = "lead_id_key";
	public static final String KEY_IS_CALL_RECORDS = "key_is_call_records";

	/**
	 * Holds just the id, used as the query's selection argument.
	 */
	private Lead lead = new Lead();

	private LastCalledAdapter adapter;

	private AsyncQueryHandler handler;
	
	private boolean isCallRecord = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_called);

		if (getIntent() != null) {
			lead.setId(getIntent().getStringExtra(KEY_LEAD_ID));
			isCallRecord = getIntent().getBooleanExtra(KEY_IS_CALL_RECORDS, false);
		}

		adapter = new LastCalledAdapter(this);
		handler = new LastCalledHandler(getContentResolver());
		// Token 121 must match the case in onQueryComplete; the result arrives on the main thread
		// after onCreate returns, by which time initViews has bound the adapter.
		handler.startQuery(121, null,
				CallDbSchema.CONTENT_URI, CallDbSchema.Query.PROJECTION,
				CallDbSchema.Columns.OWNERID + "=?", new String[] { lead.getId() },
				CallDbSchema.SORT_ORDER_DESC);
		initViews();

	}

	private void initViews() {
		if (isCallRecord) {
			((TextView) findViewById(R.id.actionBarTitle)).setText(getString(R.string.call_records_title));
		} else {
			((TextView) findViewById(R.id.actionBarTitle)).setText(getString(R.string.last_called_title));
		}
		ListView list = (ListView) findViewById(R.id.callHistoryList);
		list.setAdapter(adapter);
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

	class LastCalledHandler extends AsyncQueryHandler {

		public LastCalledHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 121:
				// Cleared first so a repeated completion replaces rows instead of appending
				// duplicates.
				adapter.clear();
				if (cursor != null && cursor.getCount() > 0) {
					// The count check guarantees a first row, so the do-while reads each row
					// exactly once.
					cursor.moveToFirst();
					do {
						adapter.add(Call.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
				// Rows are copied into Call objects above, so the cursor is closed here.
				if (cursor != null) {
					cursor.close();
				}
				break;
			default:
				break;
			}

			super.onQueryComplete(token, cookie, cursor);
		}

	}

	@Override
	protected void saveActivityIntent() {
	}

}

/*
 * Loads one demo by the id in the launching intent, lets the user enter its lead count, and on
 * Next writes the count back and opens the next step. One AsyncQueryHandler runs the load (token
 * 110) and the update (token 112). Its callback replaces demo with the loaded row and keeps a
 * clone in oldDemo. The save passes the changed demo and that earlier clone to both the sync
 * update and the report helper, then re-clones, so oldDemo holds the state just written.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

/**
 * Check-out step 2 of 3: how many leads (referrals) the demo brought. Next stores the count on the
 * demo and in the reports, then opens the QPR info (step 3). Back returns to step 1 unchanged.
 */
public class CheckOutStep2Activity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_DEMO_ID = "demo_id";

    /**
     * Until the query returns, demo holds only the id from the intent and oldDemo is a blank Demo.
     */
    private Demo demo = new Demo();
    private Demo oldDemo = new Demo();
    /**
     * Read once when the activity is created, not again on each save.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    private UpdateReportHelper updateReportHelper;
    private AsyncQueryHandler handler;
    private EditText leads;
    private NavigationButton navButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_step_2);
        updateReportHelper = new UpdateReportHelper(getContentResolver());
        handler = new DemoHandler(getContentResolver());
        demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));

        leads = (EditText) findViewById(R.id.leads);
        ((TextView) findViewById(R.id.navBarTextView)).setText(R.string.step_2_of_3);
        // Next stays disabled until the demo is loaded, so a blank demo is never written.
        navButton = (NavigationButton) findViewById(R.id.navBarButton);
        navButton.setOnClickListener(this);

        // Matches the demo by its id column, qualified with the demo table's name. Only the first
        // row of the result is used.
        handler.startQuery(110, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,
                Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
                new String[]{demo.getId()}, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.navBarButton:
                moveToNextStep();
                break;
        }
    }

    private void moveToNextStep() {
        // An empty field counts as no leads.
        String count = UIUtils.getNumbersOnly(leads.getText().toString());
        // Input "12" gives 12. If nothing is left after getNumbersOnly, the count is 0.
        demo.setLeads(count.length() > 0 ? Integer.valueOf(count) : 0);

        startUpdateWithSync(handler, demo, oldDemo, 112, DemoDbSchema.CONTENT_URI,
                DemoDbSchema.Columns.ID.getName() + "=?", new String[]{demo.getId()});
        // Runs after the database update is queued and receives the same new and old demo, before
        // oldDemo is replaced.
        updateReportHelper.updateDemoReport(profile, demo, oldDemo);
        // Re-cloned after both calls, so a later Next, for example after coming back from step 3,
        // compares against the values just saved instead of those first loaded.
        oldDemo = (Demo) getSyncHelper().cloneObject(demo);

        // The update is queued before step 3's query on the shared worker thread, so step 3
        // reads the new count.
        Intent intent = new Intent(this, EnterQprInfoActivity.class);
        intent.putExtra(EnterQprInfoActivity.KEY_DEMO_ID, demo.getId());
        startActivity(intent);
    }

    @Override
    protected void saveActivityIntent() {
    }

    private class DemoHandler extends AsyncQueryHandler {

        public DemoHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token == 110 && cursor != null && cursor.moveToFirst()) {
                demo = Demo.fromCursor(cursor);
                oldDemo = (Demo) getSyncHelper().cloneObject(demo);
                // The field is prefilled only for a positive count, so 0 or no value leaves it
                // empty for typing.
                if (demo.getLeads() != null && demo.getLeads() > 0) {
                    leads.setText(String.valueOf(demo.getLeads()));
                    leads.setSelection(leads.length());
                }
                navButton.setEnabled(true);
            }
            // Closed whatever the token or row count, including for an empty result.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

/*
 * Lets the user cancel one demo whose id arrives as an intent extra. onCreate starts a query for
 * that demo through the inner AsyncQueryHandler. When the row arrives, a snapshot is kept in
 * oldDemo and a second query loads the lead so its name can fill the tip text. The confirmation
 * toggle enables or disables the cancel button. Pressing the button stamps check-out time and
 * duration, marks the demo canceled and not occurred, writes it through startUpdateWithSync with
 * both copies, and updates the demo report. Once the update completes, the tip is shown and the
 * button hidden; leaving after a cancel returns to MainActivity with the activities above it
 * cleared.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.utils.L;

import java.util.Calendar;

public class CancelDemoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for the demo id; without it no query runs and the demo keeps only default
     * fields.
     */
    public static final String KEY_DEMO_ID = "key_demo_id";
    private DemoCancelHandler handler;
    private Button btnCancelDemo;
    private ToggleButton toggleAreYouShure;
    private TextView txtTip;
    private LinearLayout tipLayout;
    private UpdateReportHelper updateReportHelper;

    /**
     * Read once when the instance is built and passed to every report update.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();

    private Lead customer = new Lead();
    private Demo demo = new Demo();
    /**
     * Snapshot of the demo as loaded, passed beside the edited copy to the sync update and the
     * report helper; it stays an empty Demo until the demo query returns.
     */
    private Demo oldDemo = new Demo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_demo);

        updateReportHelper = new UpdateReportHelper(getContentResolver());
        handler = new DemoCancelHandler(getContentResolver());
        // The id is set on the placeholder so getDemo has a key; the loaded row later replaces the
        // whole object.
        demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));


        if (demo.getId() != null) {

            getDemo(demo.getId());

        }


        // AsyncQueryHandler delivers results on the thread that created it, so onQueryComplete
        // cannot run before onCreate returns and the views found here are ready for it.
        initViews();
    }

    private void initViews() {
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        btnCancelDemo = (Button) findViewById(R.id.btnCancelDemo);
        txtTip = (TextView) findViewById(R.id.txtTipCancelDemo);

        btnCancelDemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both controls are disabled together so the cancel cannot be submitted twice from
                // this screen.
                btnCancelDemo.setEnabled(false);
                toggleAreYouShure.setEnabled(false);

                try {
                    // Check-in is stored as a millisecond string; if it is null or not numeric the
                    // NumberFormatException is swallowed and check-out and duration stay
                    // unchanged.
                    long checkIn = Long.valueOf(demo.getCheckInAt());
                    long checkOut = Calendar.getInstance().getTimeInMillis();
                    demo.setCheckOutAt(String.valueOf(checkOut));
                    // The cast applies to the difference before dividing, e.g. 5,400,000 ms
                    // becomes 5400 s and then 90 minutes.
                    demo.setDurationMinutes((int) (checkOut - checkIn) / 1000 / 60);

                } catch (NumberFormatException e) {
                }

                demo.setOccured(false);
                demo.setCanceled(true);


                // The row is matched by demo id, and the handler's MSG_UPDATE callback reveals the
                // tip.
                startUpdateWithSync(
                        handler,
                        demo,
                        oldDemo,
                        DemoCancelHandler.MSG_UPDATE,
                        DemoDbSchema.CONTENT_URI,
                        DemoDbSchema.Columns.ID.getName() + "=?",
                        new String[]{demo.getId()});

                // Runs right after the update is queued, while oldDemo still holds the state as
                // loaded.
                updateReportHelper.updateDemoReport(profile, demo, oldDemo);
            }
        });

        toggleAreYouShure = (ToggleButton) findViewById(R.id.areYouShureToggle);

        toggleAreYouShure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnCancelDemo.setEnabled(b);
            }
        });


        ((TextView) findViewById(R.id.actionBarTitle)).setText(getString(R.string.title_cancel_demo));

    }

    private void getDemo(String demoId) {
        handler.startQuery(
                DemoCancelHandler.MSG_DEMO,
                null,
                DemoDbSchema.CONTENT_URI,
                DemoDbSchema.Query.PROJECTION,
                DemoDbSchema.Columns.ID + " = ?",
                new String[]{demoId},
                null
        );
    }


    /**
     * Reads the lead id from demo, so it must only run after the demo row is loaded, which is why
     * the MSG_DEMO branch calls it.
     */
    private void getCustomer() {
        handler.startQuery(
                DemoCancelHandler.MSG_CUSTOMER,
                null,
                LeadDbSchema.CONTENT_URI,
                LeadDbSchema.Query.PROJECTION,
                LeadDbSchema.Columns.ID + " = ?",
                new String[]{demo.getLeadId()},
                null
        );
    }

    @Override
    protected void saveActivityIntent() {
    }

    @Override
    public void onBackPressed() {
        // After a cancel, back goes to MainActivity with the activities above it cleared;
        // otherwise this screen just finishes.
        if (demo != null && demo.isCanceled()) {
            Intent intent = new Intent(CancelDemoActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Tokens tell the demo, lead and update callbacks apart; each query cursor is closed after
     * use.
     */
    class DemoCancelHandler extends AsyncQueryHandler {

        public static final int MSG_UPDATE = 112;
        public static final int MSG_CUSTOMER = 100;
        public static final int MSG_DEMO = 110 ;

        public DemoCancelHandler(ContentResolver cr) {
            super(cr);
        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {

                case MSG_CUSTOMER:

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        customer = Lead.fromCursor(cursor);

                        txtTip.setText(getResources().getString(R.string.tip_cancel_demo, customer.getName()));
                        
                    }
                    break;

                case MSG_DEMO:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        demo = Demo.fromCursor(cursor);
                        getCustomer();
                        // Cloned from the freshly loaded row so the later update has the stored
                        // state to compare against.
                        oldDemo = (Demo) getSyncHelper().cloneObject(demo);
                    }

                    break;

            }
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case MSG_UPDATE:
                    // The update count is only logged; any completion reveals the tip and hides
                    // the button.
                    tipLayout.setVisibility(View.VISIBLE);
                    btnCancelDemo.setVisibility(View.GONE);
                    L.e("Count", result + "");

                    break;
            }
            super.onUpdateComplete(token, cookie, result);
        }
    }

    /**
     * Same return logic as onBackPressed, for the back button view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                if(demo.isCanceled()){
                    Intent intent = new Intent(CancelDemoActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the results of one demo, whose id comes from the launching intent, and lets the user
 * attach a note before leaving. onResume starts an async query for the demo row through the inner
 * handler. When it completes, fillDemoResults fills the views and, for a sale, starts a second
 * query for the sold-item count, which comes back to the same handler under its own token. Leaving
 * through the back key or the back button view runs saveNotes. It either inserts a note and
 * finishes once that insert reports back, or finishes at once when the note field is empty.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Note;

import java.util.Calendar;
import java.util.Locale;

public class DemoResultsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the demo id; read once in onCreate, and a missing extra leaves the id
     * null.
     */
    public static final String KEY_DEMO_ID = "key_demo_id";
    public static final String KEY_SOURCE_NAME = "source_name";

    private TextView txtCpoAmount;
    private TextView txtitemsSold;
    private TextView txtitemsSoldLabel;
    private TextView txtNumberofLeads;
    private RelativeLayout itemSoldLayout;
    private RelativeLayout leadCountLayout;
    private EditText noteView;
    private ImageView imgSoldArrow;
    /**
     * Holds only the id until the token-110 query replaces it with the full row built by
     * Demo.fromCursor.
     */
    private Demo demo = new Demo();
    /**
     * Single note instance that saveNotes fills and hands to startInsertWithSync.
     */
    private Note note = new Note();

    private DemoResultsQueryHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_results);

        if (getIntent()!= null){
            demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
        }

        initViews();
        // Built after initViews because its callbacks write straight into those views.
        handler = new DemoResultsQueryHandler(getContentResolver());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen is refilled from the stored row each time the
        // activity comes back to the foreground; token 110 routes the result to the demo branch of
        // onQueryComplete.
        handler.startQuery(110, null, DemoDbSchema.CONTENT_URI,
                DemoDbSchema.Query.PROJECTION, DemoDbSchema.Columns.ID.getName() + "=?",
                new String[]{demo.getId()}, null);
    }

    @Override
    protected void saveActivityIntent() {
        //doNothing
    }

    private void initViews(){
        noteView = (EditText) findViewById(R.id.note);
        itemSoldLayout = (RelativeLayout) findViewById(R.id.itemSoldLayout);
        leadCountLayout = (RelativeLayout) findViewById(R.id.leadNumberLayout);
        txtCpoAmount = (TextView) findViewById(R.id.txtCpo);
        txtitemsSold = (TextView) findViewById(R.id.txtSoldItems);
        txtitemsSoldLabel = (TextView) findViewById(R.id.txtSoldItemsLabel);
        txtNumberofLeads = (TextView) findViewById(R.id.txtLeadsNumber);
        imgSoldArrow = (ImageView) findViewById(R.id.imgArrowSoldList);
        TextView txtTitle = (TextView) findViewById(R.id.actionBarTitle);
        txtTitle.setText(getString(R.string.demo_results));
    }

    private void fillDemoResults(){
       // %,d needs an integral value and adds grouping, so a reported CPO of 1234 shows as
       // "$1,234".
       txtCpoAmount.setText(String.format(Locale.US, "$%,d", demo.getReportedCPO()));

        // For a non-sale, the sold-count row shows the no-sale reason instead, its arrow is hidden
        // and the row is disabled.
        if (!demo.isSale()) {
            txtitemsSold.setText(demo.getReasonNoSale());
            txtitemsSoldLabel.setText(getString(R.string.reason_for_no_sale));
            imgSoldArrow.setVisibility(View.GONE);
            itemSoldLayout.setEnabled(false);
        }
        else {
            // Counts this demo's sold items whose deleted flag is 0; the count arrives under
            // TOKEN_ITEM_COUNT and overwrites txtitemsSold.
            handler.startQuery(DemoSoldItemDbSchema.Query.TOKEN_ITEM_COUNT,
                    null, DemoSoldItemDbSchema.CONTENT_URI_ITEMS_COUNT, null,
                    DemoSoldItemDbSchema.Columns.DEMO_ID.getName() + "=? AND " + DemoSoldItemDbSchema.Columns.DELETED.getName() + "=?",
                    new String[] {demo.getId(), String.valueOf(0)}, null);
            // Only a sale makes the sold-items row open SoldItemsActivity.
            itemSoldLayout.setOnClickListener(this);
            imgSoldArrow.setVisibility(View.VISIBLE);
        }
        // The lead-count row is display only in both branches.
        leadCountLayout.setEnabled(false);

        txtNumberofLeads.setText(String.format(Locale.US, "%,d", demo.getLeads()));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btnBack:
                // The back button goes through saveNotes rather than finishing directly, so typed
                // note text is inserted first.
                saveNotes();
                break;
            case R.id.itemSoldLayout:
                intent = new Intent(this, SoldItemsActivity.class);
                // The demo id is passed under the literal key "demo_id", not KEY_DEMO_ID.
                intent.putExtra("demo_id", demo.getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Non-empty note text becomes a new note owned by the demo's lead, with a random id and the
     * current time. The activity finishes when the insert with token 41 completes; empty text
     * finishes at once.
     */
    private void saveNotes(){
        if (!TextUtils.isEmpty(noteView.getText().toString())) {
            note.setNote(noteView.getText().toString());
            note.setRandomUuid();
            note.setOwnerId(demo.getLeadId());
            // Creation time is stored as epoch milliseconds in string form.
            note.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            // Owner type is the simple class name "Lead", pairing with the lead id set just above.
            note.setOwnerType(Lead.class.getSimpleName());
            startInsertWithSync(handler, note, 41, NoteDbSchema.CONTENT_URI);
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs right after the insert is started, without waiting for
        // the token-41 callback.
        saveNotes();
        super.onBackPressed();
    }

    class DemoResultsQueryHandler extends AsyncQueryHandler{

        /**
         * Creates a new helper object using the given {@link ContentResolver}.
         *
         * @param cr The ContentResolver to use for queries
         */
        public DemoResultsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 110: {
                    // Only the first row is used; a null or empty cursor leaves the views
                    // unfilled.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Replacing demo here means saveNotes later reads the lead id from this
                        // loaded row.
                        demo = Demo.fromCursor(cursor);
                        fillDemoResults();

                    }
                    break;
                }

                case DemoSoldItemDbSchema.Query.TOKEN_ITEM_COUNT: {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The count is read as text from column 0. Digits are grouped ("1500"
                        // shows as "1,500"), empty or non-digit text clears the field, and no row
                        // at all shows 0.
                        String SoldItems = cursor.getString(0);
                        if (!TextUtils.isEmpty(SoldItems) && TextUtils.isDigitsOnly("" + SoldItems))
                            txtitemsSold.setText(String.format(Locale.US, "%,d", Integer.valueOf(SoldItems)));
                        else
                            txtitemsSold.setText("");

                    } else
                        txtitemsSold.setText(String.valueOf(0));
                    break;
                }
            }
            // The cursor is closed here for every token, after each branch has finished reading
            // it.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                // 41 matches the token saveNotes passes for the note insert, so the activity
                // closes once an insert with that token completes.
                case 41:
                    finish();
                    break;
            }
            super.onInsertComplete(token, cookie, uri);
        }
    }
}

/*
 * Shows and edits the qualification details of one demo and its lead, then saves both. The demo id
 * arrives in the intent. QprInfoLeadHandler loads the demo asynchronously, and only when it
 * arrives does it query the lead; only when the lead arrives does it query the two occupation
 * names, because each query needs an id from the row before it. The UI listeners write straight
 * into the working copies lead and demo, while oldLead and oldDemo keep the rows as loaded. The
 * Done button writes both back, and when the lead update completes, QprUpdateTask runs, a sync is
 * forced and the screen closes.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.OccupationDbSchema;
import com.velmelix.db.QualifyAgesDbSchema;
import com.velmelix.db.QualifyIncomesDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.Profile;
import com.velmelix.helpers.IOnQprUpdateListener;
import com.velmelix.helpers.QprUpdateTask;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;
import com.velmelix.view.StateLinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for clicks, toggle buttons and radio groups, so each callback
 * switches on the id of the view that fired it.
 */
public class EnterQprInfoActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on GET_OCCUPATION_ID,
     * GET_SPOUSE_OCCUPATION_ID and GET_CUSTOMER.
     */
    public static final int QPR_DEMO_ID = 1;
    public static final int GET_OCCUPATION_ID = 2;
    public static final int GET_SPOUSE_OCCUPATION_ID = 3;
    public static final int GET_CUSTOMER = 4;
    /**
     * Cookies for the two occupation queries, which share token 90; the handler compares the
     * cookie to decide whether to fill the lead's or the spouse's occupation field.
     */
    private static final String COOKIE_OCCUPATION = "occupation";
    private static final String COOKIE_SPOUSE_OCCUPATION = "spouse_occupation";
    private TextView leadName;
    private ImageView demoType;
    private TextView dateTime;
    private TextView duration;
    private ToggleButton married;
    private ToggleButton kids;
    private ToggleButton selfReportNqDemo;
    private ToggleButton workingFullTime;
    private RadioGroup whoWasThere;
    private RadioGroup demoLocation;
    private RadioGroup age;
    private RadioGroup income;
    private EditText spouseName;
    private TextView occupation;
    private TextView spouseOccupation;
    private LinearLayout reasonNoSaleLayout;
    private LinearLayout cpoAmountLayout;
    private TextView reasonNoSaleTitle;
    private EditText reasonNoSale;
    private TextView cpoAmount;
    private TextView reportedLeads;
    private TextView occupationLabel;
    private TextView spouseOccupationLabel;
    private LinearLayout spouseOccupationBtn;
    private NavigationButton navBarButton;
    private AsyncQueryHandler handler;
    /**
     * Read once when the activity instance is constructed, then passed to the report helper and to
     * QprUpdateTask.
     */
    private Profile profile = VectorApplication.getInstance().getProfile();
    /**
     * Working copies that the listeners edit. They start empty, except that onCreate puts the
     * intent's demo id into demo so getDemo can query by it; the handler replaces both with clones
     * of the loaded rows.
     */
    private Lead lead = new Lead();
    /**
     * Snapshots as read from the database, passed next to the working copies when saving.
     */
    private Lead oldLead = new Lead();
    private Demo demo = new Demo();
    private Demo oldDemo = new Demo();
    /**
     * Occupation names from the last occupation query, sent back to the search screen as the
     * current selection.
     */
    private String occupationText;
    private String spouseOccupationText;
    /**
     * Locale.US keeps weekday names and am/pm in English whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy", Locale.US);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Intent extra keys. KEY_DEMO_ID is needed to load anything; the two boolean extras default to
     * false when absent.
     */
    public static final String KEY_DEMO_ID = "demo_id";
    public static final String KEY_IS_DISABLE = "is_editable";
    public static final String KEY_IS_FINISH = "is_finish";
    private UpdateReportHelper updateReportHelper;
    /**
     * Set from KEY_IS_FINISH; decides whether a finished save returns RESULT_OK to the caller or
     * opens DemoInfoActivity.
     */
    private boolean isFinishActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_qpr_info);

        if (getIntent() != null) {
            demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
            isFinishActivity = getIntent().getBooleanExtra(KEY_IS_FINISH, false);
            // When this extra is true the form is locked: the content layout is told to intercept
            // touches, and the navigation bar and lead disclosure are hidden, so nothing can be
            // saved.
            if (getIntent().getBooleanExtra(KEY_IS_DISABLE, false))
            {
                ((StateLinearLayout)findViewById(R.id.content)).setIsinterceptTouch(true);
                (findViewById(R.id.navBar)).setVisibility(View.GONE);
                (findViewById(R.id.leadNameDisclosure)).setVisibility(View.GONE);
            }

        }

        // initViews runs before the queries are posted so that the views their callbacks fill are
        // already bound.
        updateReportHelper = new UpdateReportHelper(getContentResolver());
        handler = new QprInfoLeadHandler(getContentResolver());
        initViews();
        getDemo();
        getQualifiedValues();
    }

    private void initViews() {
        leadName = (TextView) findViewById(R.id.leadName);
        demoType = (ImageView) findViewById(R.id.demoType);
        dateTime = (TextView) findViewById(R.id.dateTime);
        duration = (TextView) findViewById(R.id.duration);
        married = (ToggleButton) findViewById(R.id.married);
        married.setOnCheckedChangeListener(this);
        kids = (ToggleButton) findViewById(R.id.kids);
        kids.setOnCheckedChangeListener(this);
        // selfReportNqDemo gets no listener here; setupDemo attaches it after setting the loaded
        // value.
        selfReportNqDemo = (ToggleButton) findViewById(R.id.selfReportNqDemo);
        workingFullTime = (ToggleButton) findViewById(R.id.workingFullTime);
        workingFullTime.setOnCheckedChangeListener(this);
        whoWasThere = (RadioGroup) findViewById(R.id.whoWasThere);
        whoWasThere.setOnCheckedChangeListener(this);
        demoLocation = (RadioGroup) findViewById(R.id.demoLocation);
        demoLocation.setOnCheckedChangeListener(this);
        age = (RadioGroup) findViewById(R.id.age);
        age.setOnCheckedChangeListener(this);
        income = (RadioGroup) findViewById(R.id.income);
        income.setOnCheckedChangeListener(this);
        spouseName = (EditText) findViewById(R.id.spouseName);
        occupation = (TextView) findViewById(R.id.occupation);
        spouseOccupation = (TextView) findViewById(R.id.spouseOccupation);
        occupationLabel = (TextView) findViewById(R.id.occupationLabel);
        spouseOccupationLabel = (TextView) findViewById(R.id.spouseOccupationLabel);
        spouseOccupationBtn = (LinearLayout) findViewById(R.id.spouseOccupationBtn);
        // The spouse occupation button starts dimmed; setupLeadLayout and the married toggle later
        // dim or restore it.
        UIUtils.setFakeAlpha(spouseOccupationBtn, 0.5f);

        reasonNoSaleLayout = (LinearLayout) findViewById(R.id.reasonNoSaleLayout);
        cpoAmountLayout = (LinearLayout) findViewById(R.id.cpoAmountLayout);
        reasonNoSaleTitle = (TextView) findViewById(R.id.reasonNoSaleTitle);
        reasonNoSale = (EditText) findViewById(R.id.reasonNoSale);
        cpoAmount = (TextView) findViewById(R.id.cpoAmount);
        reportedLeads = (TextView) findViewById(R.id.reportedLeads);

        navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
        navBarButton.setText(getString(R.string.done));
        navBarButton.setOnClickListener(this);
        navBarButton.setEnabled(true);
        ((TextView) findViewById(R.id.navBarTextView)).setText(R.string.step_3_of_3);
    }

    private void getDemo() {
        // Token 110. Its completion fills the demo section and then chains to getLead. The demo
        // table name qualifies the id column in the selection.
        handler.startQuery(110, null, DemoDbSchema.CONTENT_URI, DemoDbSchema.Query.PROJECTION,
                Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?", new String[] {
                        demo.getId()
                }, null);
    }

    private void getQualifiedValues()
    {
        // LIMIT 3 is appended to the sort order, so at most three rows come back in POSITION
        // order. Token 270 relabels the age radios and 280 the income radios, but only when
        // exactly three rows arrive.
        handler.startQuery(270, null, QualifyAgesDbSchema.CONTENT_URI, QualifyAgesDbSchema.Query.PROJECTION,
                null, null,  QualifyAgesDbSchema.Columns.POSITION + " ASC LIMIT 3");

        handler.startQuery(280, null, QualifyIncomesDbSchema.CONTENT_URI, QualifyIncomesDbSchema.Query.PROJECTION,
                null, null,  QualifyIncomesDbSchema.Columns.POSITION + " ASC LIMIT 3");
    }

    private void getLead() {
        // Needs demo.getLeadId(), so it is called only after the demo has loaded (token 110) or
        // when the customer record screen returns RESULT_OK.
        handler.startQuery(100, null, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION,
                ContactDbSchema.Columns.ID.getName() + "=?", new String[] {
                        demo.getLeadId()
                }, null);
    }

    private void getOccupation() {
        // Both occupation lookups use token 90, and the cookie tells the callback which field to
        // fill. The id comes from the lead, so this runs after the lead loads or after the search
        // screen returns a new id.
        handler.startQuery(90, COOKIE_OCCUPATION, OccupationDbSchema.CONTENT_URI,
                OccupationDbSchema.Query.PROJECTION,
                OccupationDbSchema.Columns.ID + "=?", new String[] {
                        lead.getOccupationId()
                }, null);
    }

    private void getSpouseOccupation() {
        handler.startQuery(90, COOKIE_SPOUSE_OCCUPATION, OccupationDbSchema.CONTENT_URI,
                OccupationDbSchema.Query.PROJECTION,
                OccupationDbSchema.Columns.ID + "=?", new String[] {
                        lead.getSpouseOccupationId()
                }, null);
    }

    /**
     * Copies the loaded lead into the form. Because the listeners are already attached, checking a
     * radio or toggle that changes state fires onCheckedChanged, which writes the same value back
     * into lead and recalculates the ranking.
     */
    private void setupLeadLayout() {
        leadName.setText(lead.getName());
        int ageId;
        // Stored age code 1 means middle and 2 means old; 0 and any other value fall back to
        // young. onCheckedChanged holds the inverse mapping, and the two must stay in step.
        switch (lead.getQualifyAge()) {
            case 1:
                ageId = R.id.middle;
                break;
            case 2:
                ageId = R.id.old;
                break;
            case 0:
            default:
                ageId = R.id.young;
                break;
        }
        age.check(ageId);

        married.setChecked(lead.getQualifyMarried());

        // Spouse fields are usable only when married, matching what the married toggle's listener
        // does later.
        spouseOccupationBtn.setEnabled(lead.getQualifyMarried());
        spouseOccupationBtn.setClickable(lead.getQualifyMarried());
        if (lead.getQualifyMarried()) {
            UIUtils.unSetFakeAlpha(spouseOccupationBtn);
        } else {
            UIUtils.setFakeAlpha(spouseOccupationBtn, 0.5f);
        }

        spouseName.setText(lead.getSpouseName());
        spouseName.setEnabled(lead.getQualifyMarried());

        kids.setChecked(lead.getQualifyKids());
        workingFullTime.setChecked(lead.getEmployed());

        int incomeId;
        // Income code 1 is middleClass and 2 is rich; anything else shows poor.
        switch (lead.getQualifyIncome()) {
            case 1:
                incomeId = R.id.middleClass;
                break;
            case 2:
                incomeId = R.id.rich;
                break;
            case 0:
            default:
                incomeId = R.id.poor;
                break;
        }
        income.check(incomeId);
    }

    /**
     * Fills the demo section. A stored -1 for who-was-there or location means unset and is
     * replaced by a default in both the form and the demo.
     */
    private void setupDemo() {
        int whoWasThereId = R.id.single;
        // With -1 this selects single and stores 3; otherwise 1 is wife, 2 husband, 3 single, and
        // 0 or any unknown code couple.
        if (demo.getWhoWasOnDemo() != -1)
            switch (demo.getWhoWasOnDemo()) {
                case 1:
                    whoWasThereId = R.id.wife;
                    break;
                case 2:
                    whoWasThereId = R.id.husband;
                    break;
                case 3:
                    whoWasThereId = R.id.single;
                    break;
                case 0:
                default:
                    whoWasThereId = R.id.couple;
                    break;
            }
        else
            demo.setWhoWasOnDemo(3);
        whoWasThere.check(whoWasThereId);

        int demoLocationId = R.id.other;
        // With -1 this selects other and stores 1; otherwise 1 is other, and 0 or any other code
        // is customerHouse.
        if (demo.getDemoLocation() != -1)
            switch (demo.getDemoLocation()) {
                case 1:
                    demoLocationId = R.id.other;
                    break;
                default:
                case 0:
                    demoLocationId = R.id.customerHouse;
                    break;
            }
        else
            demo.setDemoLocation(1);


        demoLocation.check(demoLocationId);

        // Start time is a millisecond string. It is shown only when it is non-empty and all
        // digits: the lowercased time, such as 09:30 am, followed by the weekday and the MM/dd/yy
        // date.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(demo.getStartTime())
                && TextUtils.isDigitsOnly("" + demo.getStartTime())) {
            calendar.setTimeInMillis(Long.valueOf(demo.getStartTime()));
            dateTime.setText(timeFormat.format(calendar.getTime()).toLowerCase(Locale.US) + " "
                    + dateFormat.format(calendar.getTime()));
        }


        if (!TextUtils.isEmpty(demo.getCheckOutAt())
                && !TextUtils.isEmpty(demo.getCheckInAt())
                && TextUtils.isDigitsOnly("" + demo.getCheckOutAt())
                && TextUtils.isDigitsOnly("" + demo.getCheckInAt())) {
            // The check-in to check-out difference is treated as an instant in UTC, so the MINUTE
            // and SECOND fields give minutes within the hour and seconds within the minute. Hours
            // come from TimeUnit and are not wrapped at 24.
            long timeInMilis = Long.valueOf(demo.getCheckOutAt())
                    - Long.valueOf(demo.getCheckInAt());
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(timeInMilis);

            long timeInHours = TimeUnit.MILLISECONDS.toHours(timeInMilis);

            StringBuffer durationTime = new StringBuffer();

            // Examples: 3,725,000 ms gives 1h:2m:5s, 3,600,000 gives 1h:0m, 120,000 gives 2m:0s,
            // 30,000 gives 30s, and zero gives an empty string.
            if (timeInHours != 0)
                durationTime.append(timeInHours + "h:");

            if (calendar.get(Calendar.MINUTE) != 0)
                durationTime.append(calendar.get(Calendar.MINUTE) + "m:");
            else if (timeInHours != 0)
                durationTime.append("0m");

            if (calendar.get(Calendar.SECOND) != 0)
                durationTime.append(calendar.get(Calendar.SECOND) + "s");
            else if (calendar.get(Calendar.MINUTE) != 0)
                durationTime.append("0s");

            duration.setText(durationTime.toString());
        }
        // The icon is picked by comparing the stored type string with the enum names; an unmatched
        // type keeps the layout's image.
        if (demo.getDemoType().equals(Demo.DemoType.demo.toString()))
            demoType.setImageResource(R.drawable.ic_demo_home);
        else if (demo.getDemoType().equals(Demo.DemoType.online_demo.toString()))
            demoType.setImageResource(R.drawable.ic_demo_webdemo);
        else if (demo.getDemoType().equals(Demo.DemoType.service_call.toString()))
            demoType.setImageResource(R.drawable.ic_demo_servicecall);

        // A sale shows the reported CPO with digit grouping, so 12345 becomes 12,345; a non-sale
        // shows the reason-no-sale field instead.
        if (demo.isSale()) {
            reasonNoSaleTitle.setVisibility(View.INVISIBLE);
            cpoAmountLayout.setVisibility(View.VISIBLE);
            cpoAmount.setText(String.format(Locale.US, "%,d", demo.getReportedCPO()));
        } else {
            reasonNoSaleTitle.setVisibility(View.VISIBLE);
            reasonNoSaleLayout.setVisibility(View.VISIBLE);
        }

        reportedLeads.setText(String.format(Locale.US, "%,d", demo.getLeads()));
        // Set before the listener is attached, so loading the stored value does not pass through
        // onCheckedChanged.
        selfReportNqDemo.setChecked(demo.getSrnq());
        selfReportNqDemo.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the customer record; a RESULT_OK reply reloads the lead through GET_CUSTOMER.
            case R.id.leadNameBtn:
                Intent intent = new Intent(this, MasterCutomerRecordActivity.class);
                intent.putExtra("lead_id", lead.getId());
                intent.putExtra("demo_id", demo.getId());
                startActivityForResult(intent, GET_CUSTOMER);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.occupationBtn:
                // The current id and name are passed so the search screen can show the present
                // choice; the selected id comes back under search_id.
                Intent occupationIntent = new Intent(this, LiveSearchRecordActivity.class);
                occupationIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_OCCUPATION);
                occupationIntent.putExtra("search_id", lead.getOccupationId());
                occupationIntent.putExtra("search_name", occupationText);
                startActivityForResult(occupationIntent, GET_OCCUPATION_ID);
                break;
            case R.id.spouseOccupationBtn:
                Intent spouseOccupationIntent = new Intent(this, LiveSearchRecordActivity.class);
                spouseOccupationIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_OCCUPATION);
                spouseOccupationIntent.putExtra("search_id", lead.getSpouseOccupationId());
                spouseOccupationIntent.putExtra("search_name", spouseOccupationText);
                startActivityForResult(spouseOccupationIntent, GET_SPOUSE_OCCUPATION_ID);
                break;
            // Saving fills in the remaining demo fields, writes the demo (token 112) and updates
            // the report, then writes the lead (token 102). The lead write's completion closes the
            // screen.
            case R.id.navBarButton:
                // The reason text is kept only for non-sales; a sale stores an empty reason.
                if (!demo.isSale())
                    demo.setReasonNoSale(reasonNoSale.getText().toString().trim());
                else
                    demo.setReasonNoSale("");
                demo.setOccured(true);
                // Check-out is stamped with the current time and the duration is derived in whole
                // minutes; for example, a difference of 5,400,000 ms gives 5400 s and 90 minutes.
                // If check-in is not a parseable number, the exception is swallowed and check-out
                // and duration keep their loaded values.
                try {
                    long checkInAt = Long.valueOf(demo.getCheckInAt());
                    long checkOutAt = Calendar.getInstance().getTimeInMillis();
                    demo.setCheckOutAt(String.valueOf(checkOutAt));
                    demo.setDurationMinutes((int) (checkOutAt - checkInAt) / 1000 / 60);
                }catch (NumberFormatException e){}
                // Set demo
                startUpdateWithSync(handler, demo, oldDemo, 112, DemoDbSchema.CONTENT_URI,
                        DemoDbSchema.Columns.ID + "=?", new String[] {
                                demo.getId()
                        });

                //Set report
                updateReportHelper.updateDemoReport(profile, demo, oldDemo);

                // Set lead
                lead.setSpouseName(spouseName.getText().toString());
                // Saving always marks the lead qualified, whatever the toggles say.
                lead.setQualified(true);
                startUpdateWithSync(handler, lead, oldLead, 102, LeadDbSchema.CONTENT_URI,
                        LeadDbSchema.Columns.ID + "=?", new String[] {
                                lead.getId()
                        });
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.married:
                lead.setQualifyMarried(isChecked);
                spouseName.setEnabled(isChecked);
                spouseOccupationBtn.setEnabled(isChecked);
                spouseOccupationBtn.setClickable(isChecked);
                if (isChecked) {
                    UIUtils.unSetFakeAlpha(spouseOccupationBtn);
                } else {
                    UIUtils.setFakeAlpha(spouseOccupationBtn, 0.5f);
                }
                calculateRating();
                break;
            case R.id.kids:
                lead.setQualifyKids(isChecked);
                calculateRating();
                break;
            case R.id.workingFullTime:
                lead.setEmployed(isChecked);
                calculateRating();
                break;
            // The self-reported flag belongs to the demo and does not change the ranking.
            case R.id.selfReportNqDemo:
                demo.setSrnq(isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int value;
        switch (group.getId()) {
            case R.id.whoWasThere:
                value = 0;
                switch (checkedId) {
                    case R.id.couple:
                        value = 0;
                        break;
                    case R.id.wife:
                        value = 1;
                        break;
                    case R.id.husband:
                        value = 2;
                        break;
                    case R.id.single:
                        value = 3;
                        break;
                }
                demo.setWhoWasOnDemo(value);
                break;
            case R.id.demoLocation:
                value = 0;
                switch (checkedId) {
                    case R.id.customerHouse:
                        value = 0;
                        break;
                    case R.id.other:
                        value = 1;
                        break;
                }
                demo.setDemoLocation(value);
                break;
            // Age and income feed the ranking; who-was-there and location change only the demo.
            case R.id.age:
                value = 0;
                switch (checkedId) {
                    case R.id.young:
                        value = 0;
                        break;
                    case R.id.middle:
                        value = 1;
                        break;
                    case R.id.old:
                        value = 2;
                        break;
                }
                lead.setQualifyAge(value);
                calculateRating();
                break;
            case R.id.income:
                value = 0;
                switch (checkedId) {
                    case R.id.poor:
                        value = 0;
                        break;
                    case R.id.middleClass:
                        value = 1;
                        break;
                    case R.id.rich:
                        value = 2;
                        break;
                }
                lead.setQualifyIncome(value);
                calculateRating();
                break;
        }
    }

    /**
     * Derives the lead's qualified ranking, from 0 to 5. Juiced or unknown leads get 0. Otherwise
     * married, kids and middle age (code 1) each add one, and income adds one for code 1 or two
     * for code 2. For example, married, no kids, age code 1 and income code 2 give 1+1+2 = 4.
     */
    private void calculateRating() {
        int rating = 0;

        if (!lead.getJuiced() && !lead.getUnknown()) {
            if (lead.getQualifyMarried())
                rating++;
            if (lead.getQualifyKids())
                rating++;
            // The null checks guard the boxed age and income codes before they are compared.
            if (lead.getQualifyAge() != null && lead.getQualifyAge() == 1)
                rating++;

            if (lead.getQualifyIncome() != null)
                switch (lead.getQualifyIncome()) {
                    case 1:
                        rating++;
                        break;
                    case 2:
                        rating++;
                        rating++;
                        break;
                    case 0:
                    default:
                        break;
                }
        }

        lead.setQualifiedRanking(rating);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case GET_OCCUPATION_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    lead.setOccupationId(intent.getStringExtra("search_id"));
                    // Re-queries by the new id to show its name. The id itself is already on the
                    // working lead and is saved with it.
                    getOccupation();
                }
                break;
            case GET_SPOUSE_OCCUPATION_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    lead.setSpouseOccupationId(intent.getStringExtra("search_id"));
                    getSpouseOccupation();
                }
                break;
            case GET_CUSTOMER:
                if (resultCode == RESULT_OK && intent != null) {
                    // Reloading replaces both lead and oldLead with the stored row, so lead edits
                    // made on this screen and not yet saved give way to the stored values.
                    getLead();
                }
                break;
        }
    }

    @Override
    protected void saveActivityIntent() {

    }

    /**
     * Receives every query and update callback on the thread that created it (the UI thread, from
     * onCreate) and dispatches on the token. As an inner class it reaches the activity's fields
     * and views directly.
     */
    class QprInfoLeadHandler extends AsyncQueryHandler {
        public QprInfoLeadHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 110:
                    // An empty result leaves the form unfilled and stops the chain, because
                    // getLead is called only here.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // oldDemo keeps the row as read, and demo is a clone made by the sync
                        // helper, so form edits do not touch the snapshot.
                        oldDemo = Demo.fromCursor(cursor);
                        demo = (Demo) getSyncHelper().cloneObject(oldDemo);
                        setupDemo();

                        getLead();
                    }
                    break;
                case 100:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        oldLead = Lead.fromCursor(cursor);
                        lead = (Lead) getSyncHelper().cloneObject(oldLead);
                        setupLeadLayout();

                        // Occupation lookups run only for ids that are set.
                        if (lead.getOccupationId() != null)
                            getOccupation();
                        if (lead.getSpouseOccupationId() != null)
                            getSpouseOccupation();
                    }
                    break;
                case 90:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Column 3 of the occupation projection is read as the display name; an
                        // empty name shows the hint and hides the label.
                        if (cookie.equals(COOKIE_OCCUPATION)) {
                            occupationText = cursor.getString(3);
                            if (TextUtils.isEmpty(occupationText)) {
                                occupation.setText(R.string.occupation_hint);
                                occupationLabel.setVisibility(View.GONE);
                            } else {
                                occupation.setText(occupationText);
                                occupationLabel.setVisibility(View.VISIBLE);
                            }
                        } else if (cookie.equals(COOKIE_SPOUSE_OCCUPATION)) {
                            spouseOccupationText = cursor.getString(3);
                            if (TextUtils.isEmpty(spouseOccupationText)) {
                                spouseOccupation.setText(R.string.spouse_partner_occupation_hint);
                                spouseOccupationLabel.setVisibility(View.GONE);
                            } else {
                                spouseOccupation.setText(spouseOccupationText);
                                spouseOccupationLabel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case 270:
                    // The cursor starts before the first row, so moveToNext visits the three rows
                    // in POSITION order and count picks the matching radio; with any other row
                    // count the layout's labels stay.
                    if (cursor != null)
                        if (cursor.getCount() == 3)
                        {
                            int radios[] = {R.id.young,R.id.middle,R.id.old};
                            int count = 0;
                            while (cursor.moveToNext())
                            {
                                RadioButton rb = (RadioButton)findViewById(radios[count]);
                                rb.setText(cursor.getString(3));
                                count++;
                            }
                        }
                    break;
                case 280:
                    if (cursor != null)
                        if (cursor.getCount() == 3)
                        {
                            int radios[] = {R.id.poor,R.id.middleClass,R.id.rich};
                            int count = 0;
                            while (cursor.moveToNext())
                            {
                                RadioButton rb = (RadioButton)findViewById(radios[count]);
                                rb.setText(cursor.getString(3));
                                count++;
                            }
                        }
                    break;

            }

            // Every cursor is closed here after its branch, so no branch may keep a reference to
            // it.
            if (cursor != null)
                cursor.close();
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // Only the lead update (token 102) is handled. It is issued last in the save, and its
            // completion runs QprUpdateTask for the demo's week.
            switch (token) {
                case 102:
                    IOnQprUpdateListener listener = new IOnQprUpdateListener() {
                        @Override
                        public void onQprUpdateFinish() {
                            // Either returns RESULT_OK to a caller that asked for it through
                            // KEY_IS_FINISH, or opens DemoInfoActivity for this demo. CLEAR_TOP
                            // with SINGLE_TOP reuses an instance already lower in the task and
                            // drops the screens above it.
                            if (isFinishActivity) {
                                setResult(RESULT_OK);
                            } else {
                                Intent intent = new Intent(EnterQprInfoActivity.this, DemoInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("demo_id", demo.getId());
                                startActivity(intent);
                            }
                            // A forced sync is started before the screen closes, whichever branch
                            // ran.
                            SyncHelper.getInstance().startSyncForce(getApplicationContext());
                            finish();
                        }
                    };
                    QprUpdateTask qprUpdateTask = new QprUpdateTask(getApplicationContext(), profile, demo.getWeek(), false);
                    qprUpdateTask.setmListener(listener);
                    qprUpdateTask.execute();
                    break;
            }

            super.onUpdateComplete(token, cookie, result);
        }
    }
}

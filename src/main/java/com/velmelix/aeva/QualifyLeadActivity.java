/*
 * Edits how well a single lead qualifies: it loads the lead row by id, shows its answers (married,
 * kids, age band, income band, full-time work) and turns them into a star rating, then saves the
 * lead and, when the rating changed, copies the new rating onto each demo row for that lead. All
 * database work runs through the inner QualifyLeadHandler, whose integer tokens chain the steps:
 * loading the lead starts the source and occupation lookups, and saving runs the lead update, then
 * the demo query, then one update per demo, and only then updatesFinished. The fields lead and
 * oldLead are shared across these callbacks; oldLead is the snapshot used to detect a rating
 * change. A separate loader path decides whether the lead may be deleted or only hidden.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velmelix.db.CallbackDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.LeadSourceDbSchema;
import com.velmelix.db.OccupationDbSchema;
import com.velmelix.db.QualifyAgesDbSchema;
import com.velmelix.db.QualifyIncomesDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.dialog.DeleteRecordDialog;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.SourceInfoView;

/**
 * Acts as its own listener for clicks, toggle buttons, both radio groups and the delete-check
 * loaders, so each callback below switches on the view, group or loader id.
 */
public class QualifyLeadActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private ToggleButton married, kids, workingFullTime;
    private ImageView btnMoreMenu;
    private AsyncQueryHandler handler;
    private RatingBar ratingBar;
    private RadioGroup age, income;
    private EditText spouseName;
    private TextView name, occupation, spouseOccupation;
    private LinearLayout settingsContainer, spouseOccupationContainer, kidsContainer, marriedContainer;
    private DatabaseHelper dbHelper;
    private SourceInfoView sourceInfoView;
    private ImageView moreMenuDivider;
    /**
     * When true the caller requires qualifying to finish: cancel is hidden, back is ignored, and
     * after saving ManualAddDemoActivity is opened.
     */
    private boolean isQualifyMandatory = false;
    private StoreRecordsHelper storeHelper;
    /**
     * Set by onLoadFinished just before the dialog is shown; the dialog reads it to choose between
     * marking the lead deleted and hiding it.
     */
    private boolean canDelete = false;

    /**
     * lead is the working copy the UI edits and is replaced outright when the token 100 query
     * returns; oldLead is a clone taken at that moment. Until then both are empty Lead objects, so
     * the first calculateRating call runs against the empty lead.
     */
    private Lead lead = new Lead(),
            oldLead = new Lead();
    /**
     * Holds the id and name of the referring source; replaced by each token 70 result and shown
     * through setupSourceLayout.
     */
    private LeadSource source = new LeadSource();

    /**
     * Copies of the lead's settings, kept so they can be sent to LeadSettingsActivity and updated
     * from its result without reading the lead back.
     */
    boolean isUnknown = false,
            isJuiced = false,
            isWebDemo = false,
            isHomeDuringday = false,
            isCutcoOwner = false;
    /**
     * Count of demo updates still outstanding; set from the demo query's row count and decremented
     * as each token 112 update completes.
     */
    int demosCounter = 0;
    String areaOfTownId;
    /**
     * Holds the caller's class name from the extras; it becomes null if the extra is missing,
     * which initViews allows for.
     */
    String fromClass = "";

    /**
     * Extra keys used in both directions: to pass the lead and its settings to
     * LeadSettingsActivity and to read the edited settings back in onActivityResult. KEY_LEAD_NAME
     * is also put into this activity's result.
     */
    public static final String KEY_LEAD_ID = "lead_id_key",
            KEY_LEAD_NAME = "lead_name_key",
            KEY_FROM_CLASS = "fromClass",
            KEY_LEAD_UNKNOWN = "lead_unknown_key",
            KEY_LEAD_JUICED = "lead_juiced_key",
            KEY_LEAD_WEB_DEMO = "lead_web_demo_key",
            KEY_LEAD_HOME_DURING_DAY = "lead_home_during_day_key",
            KEY_LEAD_CUTCO_OWNER = "lead_cutco_owner_key",
            KEY_LEAD_AREA_OF_TOWN_ID = "lead_area_of_town_id_key",
            KEY_LEAD_EMPLOYED = "lead_employed_key",
            KEY_LEAD_AREA_OF_TOWN = "lead_area_of_town_key";

    public static final String KEY_QUALIFY_IS_MANDATORY = "qualify_is_mandatory";

    public static final String IS_BEST_TO_CALL = "is_best_to_call";
    /**
     * SOURCE_ID and RELATION_ID name the extras of the result intent built in updatesFinished.
     */
    public static final String SOURCE_ID = "source_id";
    public static final String RELATION_ID = "relation_id";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int GET_LEAD_SETTINGS = 1,
            GET_OCCUPATION_ID = 2,
            GET_SPOUSE_OCCUPATION_ID = 3,
            GET_SOURCE_ID = 4;

    /**
     * Both occupation lookups share query token 90; these cookies tell the result handler which
     * text view to fill.
     */
    private static final String COOKIE_OCCUPATION = "occupation";
    private static final String COOKIE_SPOUSE_OCCUPATION = "spouse_occupation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualify_lead);

        // storeHelper is used only when the delete dialog's button is pressed.
        storeHelper = new StoreRecordsHelper(getContentResolver());
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        // Check extras
        if (getIntent() != null) {
            // The lead id from the extras is the only key for the lead query below; the name is
            // shown until the full row arrives.
            lead.setId(getIntent().getStringExtra(KEY_LEAD_ID));
            lead.setName(getIntent().getStringExtra(KEY_LEAD_NAME));
            fromClass = getIntent().getStringExtra(KEY_FROM_CLASS);
            isQualifyMandatory = getIntent().getBooleanExtra(KEY_QUALIFY_IS_MANDATORY, false);
        }
        // Views are set up after the extras are read because initViews depends on
        // isQualifyMandatory and fromClass; the handler is created after the views because its
        // results write into them. The first query loads the lead row by id under token 100.
        initViews();
        // Setup DB Query Handle
        handler = new QualifyLeadHandler(getContentResolver());
        // retrieve lead info
        handler.startQuery(
                100,
                null,
                LeadDbSchema.CONTENT_URI,
                LeadDbSchema.Query.PROJECTION,
                LeadDbSchema.Columns.ID.getName() + "=?",
                new String[]{lead.getId()},
                null);

        // The sort clause carries LIMIT 3, so at most the first three age bands by position come
        // back; the token 270 handler relabels the radio buttons only when exactly three rows
        // arrive.
        handler.startQuery(
                270,
                null,
                QualifyAgesDbSchema.CONTENT_URI,
                QualifyAgesDbSchema.Query.PROJECTION,
                null,
                null,
                QualifyAgesDbSchema.Columns.POSITION + " ASC LIMIT 3");

        // Same pattern for the income bands under token 280, which relabel the poor, middle-class
        // and rich buttons in position order.
        handler.startQuery(
                280,
                null,
                QualifyIncomesDbSchema.CONTENT_URI,
                QualifyIncomesDbSchema.Query.PROJECTION,
                null,
                null,
                QualifyIncomesDbSchema.Columns.POSITION + " ASC LIMIT 3");
    }

    private void initViews() {
        // With cancel hidden and onBackPressed ignoring back, Done is the way to leave when
        // qualifying is mandatory.
        if (isQualifyMandatory) {
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.cancelDivider).setVisibility(View.GONE);
        }
        sourceInfoView = (SourceInfoView) findViewById(R.id.sourceInfo);
        sourceInfoView.setEditMode(true);
        sourceInfoView.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        moreMenuDivider = (ImageView) findViewById(R.id.moreMenuDivider);
        btnMoreMenu = (ImageView) findViewById(R.id.btnMoreMenu);
        btnMoreMenu.setOnClickListener(this);
        // The more menu is hidden when the caller's class name contains either of these two
        // suffixes; a null fromClass leaves it visible.
        if (fromClass != null && (fromClass.contains(".SourceOrLeadRecordsActivity") || fromClass.contains(".MasterCutomerRecordActivity"))) {
            btnMoreMenu.setVisibility(View.GONE);
            moreMenuDivider.setVisibility(View.GONE);
        }
        ratingBar = (RatingBar) findViewById(R.id.rating);
        married = (ToggleButton) findViewById(R.id.married);
        married.setOnCheckedChangeListener(this);
        kids = (ToggleButton) findViewById(R.id.kids);
        kids.setOnCheckedChangeListener(this);
        workingFullTime = (ToggleButton) findViewById(R.id.workingFullTime);
        workingFullTime.setOnCheckedChangeListener(this);
        kidsContainer = (LinearLayout) findViewById(R.id.kidsContainer);
        marriedContainer = (LinearLayout) findViewById(R.id.marriedContainer);
        settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);
        age = (RadioGroup) findViewById(R.id.age);
        age.setOnCheckedChangeListener(this);
        income = (RadioGroup) findViewById(R.id.income);
        income.setOnCheckedChangeListener(this);
        spouseName = (EditText) findViewById(R.id.spouseName);
        occupation = (TextView) findViewById(R.id.occupation);
        spouseOccupation = (TextView) findViewById(R.id.spouseOccupation);
        spouseOccupationContainer = (LinearLayout) findViewById(R.id.spouseOccupationContainer);

        // Sets an initial rating and rating bar value before any data is loaded.
        calculateRating();
    }

    /**
     * Runs from the token 100 handler even when no lead row was found, in which case it shows the
     * empty lead.
     */
    private void setupLeadLayout() {
        name.setText(lead.getName());
        // Age and income default to the lowest band; a stored value of 1 picks the middle button
        // and 2 the top one, and any other value keeps the default.
        int ageCheckedRadioButtonId = R.id.young;
        int incomeCheckedRadioButtonId = R.id.poor;
        switch (lead.getQualifyAge()) {
            case 2:
                ageCheckedRadioButtonId = R.id.old;
                break;
            case 1:
                ageCheckedRadioButtonId = R.id.middle;
                break;
        }
        // Checking a button that is not already checked fires the RadioGroup callback, which
        // writes the same value back into lead and reruns calculateRating.
        age.check(ageCheckedRadioButtonId);
        // If this changes the toggle's state it fires the CompoundButton callback, which also sets
        // the spouse fields; the block below sets them explicitly for the case where it does not.
        married.setChecked(lead.getQualifyMarried());
        boolean enableOccupation = false;
        // A null married answer is treated as not married, so the spouse name and spouse
        // occupation stay disabled and dimmed.
        if (lead.getQualifyMarried() != null) {
            enableOccupation = lead.getQualifyMarried();
        }
        spouseOccupationContainer.setEnabled(enableOccupation);
        spouseOccupationContainer.setClickable(enableOccupation);
        if (enableOccupation) {
            UIUtils.unSetFakeAlpha(spouseOccupationContainer);
        } else {
            UIUtils.setFakeAlpha(spouseOccupationContainer, 0.5f);
        }
        spouseName.setText(lead.getSpouseName());
        spouseName.setEnabled(enableOccupation);
        kids.setChecked(lead.getQualifyKids());
        switch (lead.getQualifyIncome()) {
            case 2:
                incomeCheckedRadioButtonId = R.id.rich;
                break;
            case 1:
                incomeCheckedRadioButtonId = R.id.middleClass;
                break;
        }
        income.check(incomeCheckedRadioButtonId);
        workingFullTime.setChecked(lead.getEmployed());
        // settings sent to lead settings
        isUnknown = lead.getUnknown();
        isJuiced = lead.getJuiced();
        isWebDemo = lead.getOnlineDemo();
        isHomeDuringday = lead.getDayTime();
        isCutcoOwner = lead.getCutcoOwner();
        areaOfTownId = lead.getAreaOfTownId();

        // A lead flagged unknown or juiced cannot be ranked, so the age, income, married and kids
        // controls are disabled and dimmed.
        setQualifyRankingEnabled(!isUnknown && !isJuiced);
    }

    private void setupSourceLayout() {
        // A null relation id is shown as relation 0.
        sourceInfoView.setRelationId(lead.getRelationId() == null ? 0 : lead.getRelationId().intValue());
        sourceInfoView.setName(source.getName());
        sourceInfoView.setUpSourceLayout();
    }

    /**
     * Adds one star each for married, kids and the middle age band, one for the middle income band
     * and two for the top income band, so the maximum is 5. Example: married, no kids, age 1,
     * income 2 gives 1 + 0 + 1 + 2 = 4. A juiced or unknown lead always scores 0. The result is
     * stored on lead as well as the rating bar, so starsChanged can compare it and the save path
     * can copy it to demos.
     */
    private void calculateRating() {
        int rating = 0;
        if (!lead.getJuiced() && !lead.getUnknown()) {
            if (lead.getQualifyMarried())
                rating++;
            if (lead.getQualifyKids())
                rating++;
            if (lead.getQualifyAge() != null && lead.getQualifyAge() == 1)
                rating++;
            if (lead.getQualifyIncome() != null) {
                switch (lead.getQualifyIncome()) {
                    case 1:
                        rating++;
                        break;
                    case 2:
                        rating++;
                        rating++;
                }
            }
        }
        lead.setQualifiedRanking(rating);
        ratingBar.setRating(rating);
    }

    /**
     * Disabling a RadioGroup does not disable its children, so each child is disabled too; every
     * child is cast to RadioButton.
     */
    private void setRadioGroupEnabled(RadioGroup radiogroup, boolean enable) {
        radiogroup.setEnabled(enable);
        for (int i = 0; i < radiogroup.getChildCount(); i++) {
            ((RadioButton) radiogroup.getChildAt(i)).setEnabled(enable);
        }
    }

    private void setQualifyRankingEnabled(boolean enable) {
        setRadioGroupEnabled(age, enable);
        setRadioGroupEnabled(income, enable);
        married.setEnabled(enable);
        kids.setEnabled(enable);
        if (enable) {
            UIUtils.unSetFakeAlpha(kidsContainer);
            UIUtils.unSetFakeAlpha(marriedContainer);
        } else {
            UIUtils.setFakeAlpha(kidsContainer, 0.5f);
            UIUtils.setFakeAlpha(marriedContainer, 0.5f);
        }
    }

    /**
     * Compares the ranking captured when the lead was loaded with the current one; this decides
     * whether demo rows need updating after the lead is saved.
     */
    private boolean starsChanged() {
        return oldLead.getQualifiedRanking() != lead.getQualifiedRanking();
    }

    /**
     * Loads every demo row whose lead id matches this lead; the result goes to token 110, which
     * issues one update per row.
     */
    private void startUpdateDemosRanking() {
        handler.startQuery(
                110,
                null,
                DemoDbSchema.CONTENT_URI,
                DemoDbSchema.Query.PROJECTION,
                Table.DEMO.getName() + "." + DemoDbSchema.Columns.LEAD_ID.getName() + "=?",
                new String[]{lead.getId()},
                null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.done:
                // Saving requires a referring source; without one the user is told and nothing is
                // written.
                if (TextUtils.isEmpty(lead.getReferredById())) {
                    Toast.makeText(this, R.string.please_select_source, Toast.LENGTH_LONG).show();
                    return;
                }

                // A negative relationship from the source view is stored as 0.
                lead.setRelationId(sourceInfoView.getRelationship() >= 0 ? sourceInfoView.getRelationship() : 0);
                lead.setSpouseName(spouseName.getText().toString());
                lead.setQualified(true);
                // Both the edited lead and its loaded snapshot are handed over together with token
                // 102, whose completion in onUpdateComplete decides whether demos must be updated
                // next.
                startUpdateWithSync(
                        handler,
                        lead,
                        oldLead,
                        102,
                        LeadDbSchema.CONTENT_URI,
                        LeadDbSchema.Columns.ID + "=?",
                        new String[]{lead.getId()});
                break;
            case R.id.notes:
                Intent intent = new Intent(this, NotesActivity.class);
                intent.putExtra("key_id", lead.getId());
                intent.putExtra("key_name", lead.getName());
                intent.putExtra("key_type", Lead.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.btnMoreMenu:
                SourceOrLeadRecordsActivity.showMoreMenu(lead, this, true, this);
                break;
            case R.id.occupationContainer:
                intent = new Intent(this, LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_OCCUPATION);
                // The current occupation id is passed, with its displayed name only when an id is
                // set, so the search screen does not receive the placeholder text.
                intent.putExtra("search_id", lead.getOccupationId());
                intent.putExtra("search_name", (TextUtils.isEmpty(lead.getOccupationId()) ? "" : occupation.getText().toString()));
                startActivityForResult(intent, GET_OCCUPATION_ID);
                break;
            case R.id.spouseOccupationContainer:
                intent = new Intent(this, LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_OCCUPATION);
                intent.putExtra("search_id", lead.getSpouseOccupationId());
                // Same as the occupation search, for the spouse's occupation under its own request
                // code.
                intent.putExtra("search_name", (TextUtils.isEmpty(lead.getSpouseOccupationId()) ? "" : spouseOccupation.getText().toString()));
                startActivityForResult(intent, GET_SPOUSE_OCCUPATION_ID);
                break;
            case R.id.settingsContainer:
                // Sends the current settings so LeadSettingsActivity can edit them; the edited
                // values come back under GET_LEAD_SETTINGS.
                intent = new Intent(this, LeadSettingsActivity.class);
                intent.putExtra(KEY_LEAD_ID, lead.getId());
                intent.putExtra(KEY_LEAD_NAME, lead.getName());
                intent.putExtra(KEY_LEAD_UNKNOWN, isUnknown);
                intent.putExtra(KEY_LEAD_JUICED, isJuiced);
                intent.putExtra(KEY_LEAD_WEB_DEMO, isWebDemo);
                intent.putExtra(KEY_LEAD_HOME_DURING_DAY, isHomeDuringday);
                intent.putExtra(KEY_LEAD_CUTCO_OWNER, isCutcoOwner);
                intent.putExtra(KEY_LEAD_AREA_OF_TOWN_ID, areaOfTownId);
                startActivityForResult(intent, GET_LEAD_SETTINGS);
                break;
            case R.id.layoutSourceName:
                // The chosen relationship is saved on lead before leaving, because the source
                // lookup that follows the result calls setupSourceLayout, which resets the view
                // from lead.getRelationId().
                lead.setRelationId(sourceInfoView.getRelationship() >= 0 ? sourceInfoView.getRelationship() : 0);
                intent = new Intent(this, LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_SOURCE);
                intent.putExtra("search_id", source.getId());
                intent.putExtra("search_name", source.getName());
                startActivityForResult(intent, GET_SOURCE_ID);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.married:
                // Checking married enables the spouse name and spouse occupation; unchecking
                // disables and dims them, but their stored values stay on lead.
                lead.setQualifyMarried(isChecked);
                spouseName.setEnabled(isChecked);
                spouseOccupationContainer.setEnabled(isChecked);
                spouseOccupationContainer.setClickable(isChecked);
                if (isChecked) {
                    UIUtils.unSetFakeAlpha(spouseOccupationContainer);
                } else {
                    UIUtils.setFakeAlpha(spouseOccupationContainer, 0.5f);
                }
                calculateRating();
                break;
            case R.id.kids:
                lead.setQualifyKids(isChecked);
                calculateRating();
                break;
            case R.id.workingFullTime:
                // Full-time work is saved on the lead but does not affect the rating.
                lead.setEmployed(isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.age:
                // QUALIFY AGE
                int ageValue = 0;
                switch (checkedId) {
                    case R.id.young:
                        ageValue = 0;
                        break;
                    case R.id.middle:
                        ageValue = 1;
                        break;
                    case R.id.old:
                        ageValue = 2;
                        break;
                }
                lead.setQualifyAge(ageValue);
                calculateRating();
                break;
            case R.id.income:
                // Income follows the same mapping: poor 0, middle class 1, rich 2, anything else
                // 0.
                int incomeValue = 0;
                switch (checkedId) {
                    case R.id.poor:
                        incomeValue = 0;
                        break;
                    case R.id.middleClass:
                        incomeValue = 1;
                        break;
                    case R.id.rich:
                        incomeValue = 2;
                        break;
                }
                lead.setQualifyIncome(incomeValue);
                calculateRating();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case SourceOrLeadRecordsActivity.SELECT_ENTITIES_RESULT:
            	if (resultCode == SelectEntitiesActivity.RESULT_MERGE) {
                    Bundle selectedIds = intent.getExtras();
                    SourceOrLeadRecordsActivity.mergeSelectedIds(selectedIds, this, lead, dbHelper);
            	}
            case GET_LEAD_SETTINGS:
                // Each setting is copied both into its field and onto lead; a boolean extra that
                // is missing reads as false. Re-enabling the controls and recalculating makes a
                // change to unknown or juiced take effect at once, for example a lead just marked
                // juiced drops to 0 stars.
                if (resultCode == RESULT_OK && intent != null) {
                    areaOfTownId = intent.getStringExtra(KEY_LEAD_AREA_OF_TOWN_ID);
                    lead.setAreaOfTownId(areaOfTownId);
                    isUnknown = intent.getBooleanExtra(KEY_LEAD_UNKNOWN, false);
                    lead.setUnknown(isUnknown);
                    isJuiced = intent.getBooleanExtra(KEY_LEAD_JUICED, false);
                    lead.setJuiced(isJuiced);
                    isWebDemo = intent.getBooleanExtra(KEY_LEAD_WEB_DEMO, false);
                    lead.setOnlineDemo(isWebDemo);
                    isHomeDuringday = intent.getBooleanExtra(KEY_LEAD_HOME_DURING_DAY, false);
                    lead.setDayTime(isHomeDuringday);
                    isCutcoOwner = intent.getBooleanExtra(KEY_LEAD_CUTCO_OWNER, false);
                    lead.setCutcoOwner(isCutcoOwner);
                    setQualifyRankingEnabled(!isUnknown && !isJuiced);
                    calculateRating();
                }
                break;
            case GET_OCCUPATION_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    // The new id is stored right away, and its name is looked up under the
                    // occupation cookie so the token 90 handler fills the lead's occupation text.
                    lead.setOccupationId(intent.getStringExtra("search_id"));
                    handler.startQuery(
                            90,
                            COOKIE_OCCUPATION,
                            OccupationDbSchema.CONTENT_URI,
                            OccupationDbSchema.Query.PROJECTION,
                            OccupationDbSchema.Columns.ID + "=?",
                            new String[]{lead.getOccupationId()},
                            null);
                }
                break;
            case GET_SPOUSE_OCCUPATION_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    // Same lookup with the spouse cookie, so the result fills the spouse
                    // occupation text.
                    lead.setSpouseOccupationId(intent.getStringExtra("search_id"));
                    handler.startQuery(
                            90,
                            COOKIE_SPOUSE_OCCUPATION,
                            OccupationDbSchema.CONTENT_URI,
                            OccupationDbSchema.Query.PROJECTION,
                            OccupationDbSchema.Columns.ID + "=?",
                            new String[]{lead.getSpouseOccupationId()},
                            null);
                }
                break;
            case GET_SOURCE_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    // The new source id becomes the referring id that Done requires, and the token
                    // 70 query refreshes the source name shown.
                    lead.setReferredById(intent.getStringExtra("search_id"));
                    handler.startQuery(
                            70,
                            null,
                            LeadSourceDbSchema.CONTENT_URI,
                            LeadSourceDbSchema.Query.PROJECTION,
                            LeadSourceDbSchema.Columns.ID + "=?",
                            new String[]{lead.getReferredById()},
                            null);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While qualifying is mandatory, back does nothing, so the user must save with Done.
        if (!isQualifyMandatory) {
            super.onBackPressed();
        }
    }

    @Override
    protected void saveActivityIntent() {
        // do nothing
    }

    /**
     * Runs only once all database writes have completed: directly after the lead update when the
     * rating did not change, otherwise after the last demo update.
     */
    private void updatesFinished() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(SOURCE_ID, lead.getReferredById());
        returnIntent.putExtra(RELATION_ID, lead.getRelationId());
        returnIntent.putExtra(KEY_LEAD_NAME, lead.getName());
        setResult(RESULT_OK, returnIntent);
        // With CLEAR_TOP and SINGLE_TOP, an existing ManualAddDemoActivity in the task has the
        // activities above it cleared and receives this intent instead of a new copy being
        // created.
        if (isQualifyMandatory) {
            Intent manualAddIntent = new Intent(this, ManualAddDemoActivity.class);
            manualAddIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            manualAddIntent.putExtra("key_lead_id", lead.getId());
            startActivity(manualAddIntent);
        }
        finish();
    }

    /**
     * An inner class so its callbacks can read and replace the activity's lead, source and view
     * fields. Query tokens: 100 lead, 70 source, 90 occupation, 270 age labels, 280 income labels,
     * 110 demos; update tokens: 102 lead, 112 demo.
     */
    class QualifyLeadHandler extends AsyncQueryHandler {

        public QualifyLeadHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 100:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The loaded row replaces the working lead, and the clone becomes the
                        // baseline for starsChanged and for the later sync update.
                        lead = Lead.fromCursor(cursor);
                        oldLead = (Lead) getSyncHelper().cloneObject(lead);
                        // Without a referring id the source view is reset to an empty name and
                        // relation 0 instead of running a lookup.
                        if (lead.getReferredById() != null) {
                            handler.startQuery(
                                    70,
                                    null,
                                    LeadSourceDbSchema.CONTENT_URI,
                                    LeadSourceDbSchema.Query.PROJECTION,
                                    LeadSourceDbSchema.Columns.ID + "=?",
                                    new String[]{lead.getReferredById()},
                                    null);
                        } else {
                            sourceInfoView.setName("");
                            sourceInfoView.setRelationId(0);
                            sourceInfoView.setUpSourceLayout();
                        }
                        if (lead.getOccupationId() != null) {
                            handler.startQuery(
                                    90,
                                    COOKIE_OCCUPATION,
                                    OccupationDbSchema.CONTENT_URI,
                                    OccupationDbSchema.Query.PROJECTION,
                                    OccupationDbSchema.Columns.ID + "=?",
                                    new String[]{lead.getOccupationId()},
                                    null);
                        }
                        if (lead.getSpouseOccupationId() != null) {
                            handler.startQuery(
                                    90,
                                    COOKIE_SPOUSE_OCCUPATION,
                                    OccupationDbSchema.CONTENT_URI,
                                    OccupationDbSchema.Query.PROJECTION,
                                    OccupationDbSchema.Columns.ID + "=?",
                                    new String[]{lead.getSpouseOccupationId()},
                                    null);
                        }
                    }
                    // Runs whether or not a row was found.
                    setupLeadLayout();
                    break;
                case 70:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The id and name are read by column position, so they depend on the order
                        // of LeadSourceDbSchema.Query.PROJECTION. setupSourceLayout runs even when
                        // no row matched, leaving the previous source shown.
                        source = new LeadSource();
                        source.setId(cursor.getString(1));
                        source.setName(cursor.getString(3));
                    }
                    setupSourceLayout();
                    break;
                case 90:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The cookie picks which occupation field to fill; the hint label is shown
                        // and the row grows to the two-row height so the hint and the name both
                        // fit.
                        if (cookie.equals(COOKIE_OCCUPATION)) {
                            String s = cursor.getString(3);
                            occupation.setText(s);
                            findViewById(R.id.occupationHint).setVisibility(View.VISIBLE);
                            findViewById(R.id.occupationContainer).setLayoutParams(
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
                        } else if (cookie.equals(COOKIE_SPOUSE_OCCUPATION)) {
                            String s = cursor.getString(3);
                            spouseOccupation.setText(s);
                            findViewById(R.id.spouseOccupationHint).setVisibility(View.VISIBLE);
                            findViewById(R.id.spouseOccupationContainer).setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.list_item_2_row_height)));
                        }
                    }
                    break;
                case 270:
                    // Any count other than exactly three leaves the layout's own labels; the
                    // cursor starts before the first row, so moveToNext visits rows in position
                    // order.
                    if (cursor != null && cursor.getCount() == 3) {
                        int[] viewsId = new int[]{R.id.young, R.id.middle, R.id.old};
                        int i = 0;
                        while (cursor.moveToNext()) {
                            ((RadioButton) findViewById(viewsId[i])).setText(cursor.getString(3));
                            i++;
                        }
                    }
                    break;
                case 280:
                    if (cursor != null && cursor.getCount() == 3) {
                        int[] viewsId = new int[]{R.id.poor, R.id.middleClass, R.id.rich};
                        int i = 0;
                        while (cursor.moveToNext()) {
                            ((RadioButton) findViewById(viewsId[i])).setText(cursor.getString(3));
                            i++;
                        }
                    }
                    break;
                case 110:
                    if (cursor != null && cursor.getCount() > 0) {
                        // The counter is set before any update is issued so that each token 112
                        // completion can count down. Each demo is cloned before its ranking is
                        // changed, so the sync update gets the old and new values.
                        demosCounter = cursor.getCount();
                        cursor.moveToFirst();
                        do {
                            Demo demo = Demo.fromCursor(cursor);
                            Demo demoOld = (Demo) getSyncHelper().cloneObject(demo);
                            demo.setQualifiedRanking(lead.getQualifiedRanking());
                            startUpdateWithSync(
                                    handler,
                                    demo,
                                    demoOld,
                                    112,
                                    DemoDbSchema.CONTENT_URI,
                                    DemoDbSchema.Columns.ID + "=?",
                                    new String[]{demo.getId()});
                        } while (cursor.moveToNext());
                    } else {
                        // With no demos for this lead there is nothing more to write, so the
                        // screen finishes at once.
                        updatesFinished();
                    }
                    break;
            }
            // The cursor is closed after every token's handling, so no case above may keep using
            // it once this method returns.
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case 102:
                    // Demo rows are only rewritten when the rating differs from the one loaded.
                    if (starsChanged()) {
                        startUpdateDemosRanking();
                    } else {
                        updatesFinished();
                    }
                    break;
                case 112:
                    // Example: with three demos the counter goes 3, 2, 1, 0, and the screen
                    // finishes on the third completion.
                    demosCounter--;
                    if (demosCounter < 1) {
                        updatesFinished();
                    }
                    break;
            }
            super.onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LeadSourceDbSchema.Query.TOKEN_CAN_SOURCE_BE_DELETED:
                loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION, LeadDbSchema.Columns.REFERRED_BY_ID + "=?",
                        new String[]{lead.getId()},
                        null);
                break;
            case LeadDbSchema.Query.TOKEN_CAN_LEAD_BE_DELETED:
                loader = new CursorLoader(this, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION, LeadDbSchema.Columns.ID + "=?",
                        new String[]{lead.getId()},
                        null);
                break;
            case LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED:
                loader = new CursorLoader(this, CallbackDbSchema.CONTENT_URI, CallbackDbSchema.Query.PROJECTION, CallbackDbSchema.Columns.OWNERID + "=?",
                        new String[]{lead.getId()},
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            switch (loader.getId()) {
                case LeadSourceDbSchema.Query.TOKEN_CAN_SOURCE_BE_DELETED:
                    // The lead may be deleted as a source only if no lead names it as its
                    // referrer.
                    if (cursor.getCount() > 0) {
                        canDelete = false;
                    } else {
                        canDelete = true;
                    }
                    showDeleteRecordDialog();
                    break;
                case LeadDbSchema.Query.TOKEN_CAN_LEAD_BE_DELETED:
                    cursor.moveToFirst();
                    // This local lead shadows the field and is used only to read the qualified
                    // flag.
                    Lead lead = Lead.fromCursor(cursor);
                    // An unqualified lead can always be deleted; a qualified one goes on to the
                    // callback check before the dialog is shown.
                    if (lead.getQualified()) {
                        getSupportLoaderManager().restartLoader(LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED, null, this);
                    } else {
                        canDelete = true;
                        showDeleteRecordDialog();
                    }
                    break;

                case LeadDbSchema.Query.TOKEN_CAN_PROSPECT_BE_DELETED:
                    // A qualified lead with any callbacks is only hidden, not deleted.
                    if (cursor.getCount() > 0) {
                        canDelete = false;
                    } else {
                        canDelete = true;
                    }
                    showDeleteRecordDialog();
                    break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void showDeleteRecordDialog() {
        DeleteRecordDialog dialog = new DeleteRecordDialog(this, getString(R.string.delete_record_dialog_text));
        dialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {

            @Override
            public void onButtonPressed() {
                // A deletable lead is marked deleted; otherwise it is hidden with the value 1.
                // Either way the record is written through storeHelper, the activity returns
                // RESULT_OK and finishes, and a "refresh_all_page" broadcast is sent.
                if (canDelete) {
                    lead.setDeleted(true);
                } else {
                    lead.setHidden(1);
                }
                storeHelper.updateOrInsertRecord(lead, false);
                setResult(RESULT_OK, null);
                finish();
                sendBroadcast(new Intent().setAction("refresh_all_page"));
            }
        });
    }

}

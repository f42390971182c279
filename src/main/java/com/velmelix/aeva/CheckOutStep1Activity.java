/*
 * First of three check-out steps for a demo: the user says whether a sale was made, supplies the
 * CPO amount and confirms it matches the order before moving on. The amount is a free-text field
 * only when career CPO reaches 6000; otherwise it is read-only and filled from
 * CpoCalculatorActivity's result. When the amount is not editable at start, a query chain (current
 * week, then that week's collated report) adds this week's reported CPO to the career figure and
 * re-runs the threshold check. DemoHandler loads the demo and keeps oldDemo as a snapshot. Moving
 * forward or back writes the demo through startUpdateWithSync and refreshes the report, and each
 * finished update re-snapshots oldDemo.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.DemoSoldItemDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.utils.L;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.util.Locale;

public class CheckOutStep1Activity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	/**
	 * Cookies that tell apart the demo and old-demo queries, which share token 110.
	 */
	public static final String COOKIE_OLD_DEMO = "old_demo";
	public static final String COOKIE_DEMO = "demo";
	public static final String KEY_DEMO_ID = "demo_id";
	/**
	 * Request code for the calculator, checked in onActivityResult.
	 */
	public static final int CPO_CALCULATOR = 42;

	private Demo demo = new Demo();
	private Demo oldDemo = new Demo();
	private Profile profile = VectorApplication.getInstance().getProfile();

	private UpdateReportHelper updateReportHelper;
	private AsyncQueryHandler handler;
	private ToggleButton madeSaleToggle;
	private ToggleButton cpoMatchToggle;
	private TextView helpMessageTitle;
	private TextView helpMessageText;
	private TextView cpoMatchHint;
	private LinearLayout helpMessage;
	private LinearLayout mainContent;
	private NavigationButton navButton;
	private LinearLayout calculatorContainer;
	private TextView amount;
	/**
	 * True when the amount is the free-text field, whose text is parsed in afterTextChanged.
	 */
	private boolean editable = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateReportHelper = new UpdateReportHelper(getContentResolver());
		handler = new DemoHandler(getContentResolver());

		if (getIntent() != null) {
			demo.setId(getIntent().getStringExtra(KEY_DEMO_ID));
		}
		setContentView(R.layout.activity_checkout_step_1);

		((TextView) findViewById(R.id.navBarTextView))
				.setText(R.string.step_1_of_3);
		navButton = (NavigationButton) findViewById(R.id.navBarButton);
		navButton.setEnabled(true);
		navButton.setOnClickListener(this);

		madeSaleToggle = (ToggleButton) findViewById(R.id.madeSale);
		madeSaleToggle.setOnCheckedChangeListener(this);
		cpoMatchToggle = (ToggleButton) findViewById(R.id.cpoMatch);
		cpoMatchToggle.setOnCheckedChangeListener(this);

		// This runs before the help and hint views are looked up; it also starts the demo query,
		// whose result cannot arrive until onCreate returns.
		setEditableAmount(profile.getCpoCareer());



		cpoMatchHint = (TextView) findViewById(R.id.cpoMatchHint);
		helpMessageTitle = (TextView) findViewById(R.id.helpMessageTitle);
		helpMessageText = (TextView) findViewById(R.id.helpMessageText);
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		calculatorContainer = (LinearLayout) findViewById(R.id.calculatorContainer);

		helpMessage = (LinearLayout) findViewById(R.id.helpMessage);

        // The week query (token 140) is only needed when career CPO alone is below the threshold.
        if(!editable) {
            handler.startQuery(
                    140,
                    null,
                    WeekDbSchema.CONTENT_URI,
                    WeekDbSchema.Query.PROJECTION,
                    WeekDbSchema.Columns.CURRENT_WEEK.getName() + "=? AND " + WeekDbSchema.Columns.COMPANY_NUMBER.getName()+"=?",
                    new String[]{"1", profile.getCompanyNumber()},
                    null
            );
        }
	}

	/**
	 * The threshold is inclusive: 5500 career plus 700 reported this week gives 6200, which
	 * switches to the editable field. Each call also re-issues getDemo, so the report chain
	 * reloads the demo.
	 */
	private void setEditableAmount(int careerCPO) {
		if(careerCPO >= 6000) {
			editable = true;
			amount = (TextView) findViewById(R.id.editableAmount);
			amount.addTextChangedListener(this);
			findViewById(R.id.editableAmountContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.amountContainer).setVisibility(View.GONE);
		} else {
			editable = false;
			amount = (TextView) findViewById(R.id.amount);
			findViewById(R.id.amountContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.editableAmountContainer).setVisibility(View.GONE);
		}
		getDemo();
	}
	
	/**
	 * Once oldDemo has an id, the first load has finished; on later resumes it is re-read so the
	 * snapshot matches the stored row.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(oldDemo.getId())) {
			getOldDemo();
		}
	}

	public void getDemo() {
		handler.startQuery(
				110, 
				COOKIE_DEMO,
				DemoDbSchema.CONTENT_URI,
				DemoDbSchema.Query.PROJECTION,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
				new String[] { demo.getId() }, 
				null);
	}

	public void getOldDemo() {
		handler.startQuery(
				110, 
				COOKIE_OLD_DEMO,
				DemoDbSchema.CONTENT_URI,
				DemoDbSchema.Query.PROJECTION,
				Table.DEMO.getName() + "." + DemoDbSchema.Columns.ID.getName() + "=?",
				new String[] { oldDemo.getId() },
				null);
	}
	

	/**
	 * Shown once an amount exists; unchecking the match toggle keeps the next button disabled
	 * while a sale is marked.
	 */
	private void setupCpoMatch() {
		cpoMatchHint.setVisibility(View.VISIBLE);
		cpoMatchToggle.setChecked(false);
		cpoMatchToggle.setVisibility(View.VISIBLE);
		helpMessageTitle.setText(R.string.help_check_the_order);
		helpMessageText.setText(R.string.help_check_the_order_text);
	}

	private void setupCalculatorMessage() {
		cpoMatchHint.setVisibility(View.GONE);
		cpoMatchToggle.setChecked(false);
		cpoMatchToggle.setVisibility(View.GONE);
		if(editable) {
			helpMessageTitle.setText(R.string.help_cpo_amount);
			helpMessageText.setText(R.string.help_cpo_amount_text);
		} else {
			helpMessageTitle.setText(R.string.help_calculator);
			helpMessageText.setText(R.string.help_calculator_text);
		}
	}

	private void setupThankYou() {
		helpMessageTitle.setText(R.string.help_thanks);
		helpMessageText.setText(R.string.help_thanks_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			returnToPreviousStep();
			finish();
			break;

		case R.id.calculatorContainer:
			Intent calculatorIntent = new Intent(this, CpoCalculatorActivity.class);
			calculatorIntent.putExtra("demo_id",	demo.getId());
			startActivityForResult(calculatorIntent, CPO_CALCULATOR);
			break;
		case R.id.navBarButton:
			moveToNextStep();
			break;
		}
	}

	/**
	 * For a sale the demo is written only when a CPO is set; the report update and the start of
	 * step 2 happen either way.
	 */
	private void moveToNextStep() {
		if (demo.isSale()) {
			if (demo.getReportedCPO() != null) {
				startUpdateWithSync(handler, demo, oldDemo,
						112, 
						DemoDbSchema.CONTENT_URI,
						DemoDbSchema.Columns.ID.getName() + "=?",
						new String[] { demo.getId() });
			}
		} else {
			// A non-sale stores CPO 0 and deletes this demo's sold items (token 192, which has no
			// callback case).
			demo.setReportedCPO(0);
			startUpdateWithSync(handler, demo, oldDemo, 
					112,
					DemoDbSchema.CONTENT_URI, 
					DemoDbSchema.Columns.ID.getName() + "=?",
					new String[] { demo.getId() });
			handler.startDelete(
					192,
					null, 
					DemoSoldItemDbSchema.CONTENT_URI,
					DemoSoldItemDbSchema.Columns.DEMO_ID.getName() + "=?",
					new String[] { demo.getId() });
		}

		updateReportHelper.updateDemoReport(profile, demo, oldDemo);

		Intent intent = new Intent(this, CheckOutStep2Activity.class);
		intent.putExtra("demo_id", demo.getId());
		startActivity(intent);
	}

	/**
	 * Clears the sale fields and writes them, so backing out leaves the demo unsold.
	 */
	private void returnToPreviousStep() {
		demo.setSale(false);
		demo.setReportedCPO(0);
		demo.setManuallyAdded(false);

		startUpdateWithSync(
				handler,
				demo,
				oldDemo,
				112,
				DemoDbSchema.CONTENT_URI,
				DemoDbSchema.Columns.ID.getName() + "=?",
				new String[] { demo.getId() });

		updateReportHelper.updateDemoReport(profile, demo, oldDemo);
	}

	@Override
	public void onBackPressed() {
		returnToPreviousStep();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.madeSale:
			demo.setSale(isChecked);
			setViewsEnabled();
			break;
		case R.id.cpoMatch:
			if (isChecked) {
				setupThankYou();
			} else {
				setupCpoMatch();
			}
			break;
		default:
			break;
		}

		// Enabled when there is no sale, or when there is a sale and the match is confirmed; sale
		// checked with match unchecked disables it.
		navButton.setEnabled((!madeSaleToggle.isChecked())
				|| cpoMatchToggle.isChecked());
	}

	private void setViewsEnabled() {
		if (demo.isSale()) {
			UIUtils.unSetFakeAlpha(mainContent);
		} else {
			UIUtils.setFakeAlpha(mainContent, 0.5f);
		}
		// setChecked only notifies when the state changes, so calling it from the madeSale
		// listener does not recurse.
		madeSaleToggle.setChecked(demo.isSale());

		cpoMatchToggle.setEnabled(demo.isSale());
		calculatorContainer.setClickable(demo.isSale());
		calculatorContainer.setEnabled(demo.isSale());
		helpMessage.setVisibility(demo.isSale() ? View.VISIBLE : View.GONE);

		amount.setEnabled(demo.isSale());
		setupCalculatorMessage();

		// No sale clears the field and sets CPO to null. A positive CPO is shown as plain digits
		// when editable, otherwise as "$1,250" style.
		if (!demo.isSale()) {
			amount.setText(editable ? "" : "$0");
			demo.setReportedCPO(null);
		} else if (demo.getReportedCPO() != null && demo.getReportedCPO() > 0) {
			amount.setText(editable ? 
					String.valueOf(demo.getReportedCPO()) :
					String.format(Locale.US, "$%,d", demo.getReportedCPO()));
			setupCpoMatch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case CPO_CALCULATOR:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Defaults to 0 if the extra is missing, and a zero result marks the demo as
					// not sold.
					int cpoAmount = data.getIntExtra(
							"amount_result", 0);
					demo.setReportedCPO(cpoAmount);

					if (cpoAmount == 0) {
						demo.setSale(false);
					}

					amount.setText(editable ? 
							String.valueOf(cpoAmount) :
							String.format(Locale.US, "$%,d", cpoAmount));
					setupCpoMatch();
				}
			}
			break;
		}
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
			if (cursor != null) {
				cursor.moveToFirst();
				switch (token) {
				case 110:
					//differentiate queries coming from demo or old demo
					if (COOKIE_DEMO.equals(cookie)) {
						demo = Demo.fromCursor(cursor);
						// The snapshot is taken from the freshly loaded row so later updates
						// compare against the stored state.
						oldDemo = (Demo) getSyncHelper().cloneObject(demo);
						setViewsEnabled();
					} else if (COOKIE_OLD_DEMO.equals(cookie)) {
						// Only oldDemo is replaced, so in-memory edits to demo are kept.
						oldDemo = Demo.fromCursor(cursor);
						setViewsEnabled();
					}
					break;
				case 140:
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						Week week = Week.fromCursor(cursor);
                        L.e(getClass().getSimpleName(), "got week: "+week.getWeek());
                        // Token 360 fetches this profile's weekly collated report for the current
                        // week.
                        handler.startQuery(
                                360,
                                null,
                                CollatedActivityReportDbSchema.CONTENT_URI,
                                CollatedActivityReportDbSchema.Query.PROJECTION,
                                CollatedActivityReportDbSchema.Columns.WEEK.getName() + "=? AND "
                                        + CollatedActivityReportDbSchema.Columns.PROFILE_ID.getName() + "=? AND "
                                        + CollatedActivityReportDbSchema.Columns.REPORT_TYPE.getName() + "=?",

                                new String[]{
                                        String.valueOf(week.getWeek()),
                                        profile.getProfileId(),
                                        CollatedActivityReport.ReportType.WEEK.toString()
                                },
                                null
                        );
					}
					break;
                case 360:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        CollatedActivityReport cpoReport = CollatedActivityReport.fromCursor(cursor, false);
                        L.e(getClass().getSimpleName(), "got report: "+cpoReport.getCpoReported());
                        // Re-checks the threshold with career CPO plus the CPO reported this week.
                        setEditableAmount(profile.getCpoCareer() + cpoReport.getCpoReported());
                    }
					break;
				}
				cursor.close();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			switch (token) {
			case 112:
				// After a write the snapshot is refreshed, so the next update compares against
				// what was just stored.
				oldDemo = (Demo) getSyncHelper().cloneObject(demo);
				break;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String s = UIUtils.getNumbersOnly(editable.toString());
		// Empty or unparsable text leaves parsed at 0, which shows the calculator help instead of
		// the match prompt.
		int parsed = 0;
		try {
			if (s.length() > 0) parsed = Integer.valueOf(s);
		} catch (NumberFormatException e) {
		}
		if (parsed > 0) {
			demo.setReportedCPO(parsed);
            // The listener is removed during reformatting so setText does not re-enter this
            // method; 1250 becomes "1,250" and the cursor moves to the end.
            amount.removeTextChangedListener(this);
            try{
                int val = Integer.valueOf(s);
                amount.setText(String.format(Locale.US, "%,d", val));
                ((EditText)amount).setSelection(amount.getText().toString().length());
            }catch (NumberFormatException e){
            }
            amount.addTextChangedListener(this);
            setupCpoMatch();
        } else {
			setupCalculatorMessage();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}
}

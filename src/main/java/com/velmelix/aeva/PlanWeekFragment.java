/*
 * Lets a rep or a manager set a weekly money goal and works out how many demos and calls that goal
 * needs; reps also plan demos day by day across the week. update() looks up the week flagged
 * current (token 140). Its result calls getGoalData, which queries the sales reports (360), the
 * weekly goal (250 for managers, 340 for reps) and, for reps, the daily goals (380).
 * GoalHandler.onQueryComplete receives every query result, fills the fields and redraws through
 * setGoalData and updateViews. The nav bar button calls saveData, which inserts or updates with
 * sync. The new* copies decide between insert and update: null means insert. Picking a week (token
 * 141, then onWeekSet) clears those copies and loads that week's goals.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelix.db.CollatedActivityReportDbSchema;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.OfficeWeeklyCPOGoalDbSchema;
import com.velmelix.db.RepDailyDemoGoalDbSchema;
import com.velmelix.db.RepWeeklyCPOGoalDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.WeekDbSchema;
import com.velmelix.db.entity.AveragePerformanceMetric;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.OfficeWeeklyCPOGoal;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.RepDailyDemoGoal;
import com.velmelix.db.entity.RepWeeklyCPOGoal;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.PickerWeekDialog;
import com.velmelix.dialog.SetWeekButtonPressListener;
import com.velmelix.helpers.UpdateReportHelper;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.slidingmenu.SlidingMenuFragment;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.DemoDaysTableView;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One fragment serves both roles; isManagerView picks the goal table, the sales report scope and
 * the per-demo price. Rep-only views are hidden or shown as the daily plan loads.
 */
public class PlanWeekFragment extends Fragment implements View.OnClickListener, DemoDaysTableView.PlanTableTextWatcher, TextWatcher, IUpdatable, SetWeekButtonPressListener {
    /**
     * Argument key read in onViewCreated; when it is absent the fragment runs in rep mode.
     */
    public static final String KEY_IS_MANAGER_VIEW = "is_manager_view";
    /**
     * Multiplier turning a demo count into a call count; it comes from the metric's demo-per-call
     * value.
     */
    private int callsPerDemo;
    private View calculateBtn;
    private EditText calculateEdt;
    protected View closeBtn;
    /**
     * Latest planned-demo total reported by the days table through onChange; compared with the
     * demo goal to enable saving.
     */
    private int demosPlanned;
    /**
     * Money per demo used as the divisor in getDemosGoal; managers and reps use different metric
     * values.
     */
    private int pricePerDemo;
    boolean isManagerView;
    private GoalHandler handler;
    private RepWeeklyCPOGoal repWeeklyCPOGoal;
    /**
     * Copy of the stored rep goal; null means no stored row yet, so saveRepWeeklyGoal inserts
     * instead of updating.
     */
    private RepWeeklyCPOGoal newRepWeeklyCPOGoal;
    private ArrayList<RepDailyDemoGoal> repDailyDemoGoals;
    /**
     * Daily goals already stored for the shown week; when non-null, saving first marks the stored
     * rows deleted before inserting new ones.
     */
    private ArrayList<RepDailyDemoGoal> oldRepDailyDemoGoals;
    private OfficeWeeklyCPOGoal officeWeeklyCPOGoal;
    /**
     * Same role as newRepWeeklyCPOGoal, but for the office goal in manager mode.
     */
    private OfficeWeeklyCPOGoal newOfficeWeeklyCPOGoal;
    private TextView plannedTxt;
    private Week currentWeek;
    /**
     * Week flagged current in the database; weeks before it can't be saved, while currentWeek
     * follows the picker.
     */
    private Week actualCurrentWeek;
    private TextView tooltipTxt;
    protected View tooltipLayout;
    private BaseActivity baseActivity;
    private TextView weekNumber;
    /**
     * Week value of the last picked week, passed to the picker so it can mark the choice.
     */
    private int selectedWeek;
    private DemoDaysTableView daysTable;
    private TextView demosGoalTxt;
    private NavigationButton navBarButton;
    /**
     * Once a week has been picked, update() re-applies that week instead of reloading the current
     * one.
     */
    boolean isWeekChanged = false;
    private UpdateReportHelper updateReportHelper;
    private Profile profile;
    private SyncHelper syncHelper;

    private static final int TOKEN_WEEK = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_plan_week, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.sliding_menu_btn).setOnClickListener(this);
        navBarButton = (NavigationButton) view.findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        calculateEdt = (EditText) view.findViewById(R.id.calculateEdt);
        calculateEdt.addTextChangedListener(this);
        calculateBtn = view.findViewById(R.id.calculateBtn);
        calculateBtn.setOnClickListener(this);
        tooltipLayout = view.findViewById(R.id.tooltip);
        tooltipTxt = (TextView) view.findViewById(R.id.planWeekMessageText);
        closeBtn = view.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(this);
        daysTable = (DemoDaysTableView) view.findViewById(R.id.planWeekDaysTable);
        daysTable.setPlanTableTextWatcher(this);
        demosGoalTxt = (TextView) view.findViewById(R.id.demosGoalText);
        plannedTxt = (TextView) view.findViewById(R.id.plannedText);
        weekNumber = (TextView) view.findViewById(R.id.weekNumber);
        view.findViewById(R.id.weekPic).setOnClickListener(this);
        // Manager mode must be known before initValuesForCalculation below, which chooses the
        // price per demo by role.
        if (getArguments() != null) {
            isManagerView = getArguments().getBoolean(KEY_IS_MANAGER_VIEW);
        }
        profile = VectorApplication.getInstance().getProfile();
        updateReportHelper = new UpdateReportHelper(getActivity().getContentResolver());
        handler = new GoalHandler(getActivity().getContentResolver());
        // Starts from the application's stored averages; a later sales report query can replace
        // them (see the 360 case).
        initValuesForCalculation(VectorApplication.getInstance().getAveragePerformanceMetric());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here fails if the host activity is not a BaseActivity; saving and the sync
        // helper both depend on it.
        baseActivity = (BaseActivity) activity;
        syncHelper = baseActivity.getSyncHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so goals changed elsewhere are shown.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            update();
        }
    }

    @Override
    public void update() {
        // Without a picked week, the tooltip is closed by simulating a close click (the btnClose
        // case hides it), and the current week is queried again. isAdded guards against running
        // while detached, because the handler result touches views.
        if (!isWeekChanged) {
            if (isAdded()) {
                if (closeBtn != null){
                    closeBtn.performClick();
                }
                getCurrentWeekAndGoals();
            }
        } else {
            // A picked week is re-applied through onWeekSet, which also clears the saved copies
            // and reloads its goals.
            if (currentWeek != null) {
                onWeekSet(currentWeek);
            }
        }
    }

    /**
     * Runs when the weekly goal query (250 or 340) returns; it fills the field from whichever goal
     * matches the mode, then rebuilds the tooltip text.
     */
    private void setGoalData() {
        if (isManagerView) {
            initManagerView(officeWeeklyCPOGoal.getCpoGoal());
        } else {
            initRepView(repWeeklyCPOGoal.getCpoGoal());
        }
        updateViews();
    }

    /**
     * The profile is fetched again because it may have changed since the view was created.
     */
    private void getCurrentWeekAndGoals() {
        profile = VectorApplication.getInstance().getProfile();
        // Takes the newest row (highest _ID) flagged current for the company; the result arrives
        // in the 140 case.
        handler.startQuery(
                140,
                null,
                WeekDbSchema.CONTENT_URI,
                WeekDbSchema.Query.PROJECTION,
                WeekDbSchema.Columns.COMPANY_NUMBER + " = ? and " + WeekDbSchema.Columns.CURRENT_WEEK + " = ?",
                new String[]{String.valueOf(profile.getCompanyNumber()), "1"},
                WeekDbSchema.Columns._ID + " DESC LIMIT 1");
    }

    /**
     * Needs currentWeek to be set; the week number, start date and end date all feed the
     * selections below.
     */
    private void getGoalData() {
        // Sales reports are queried first so the per-demo averages can be refreshed; results still
        // arrive asynchronously, in any order.
        getSalesCount();
        if (isManagerView) {
            handler.startQuery(
                    250,
                    null,
                    OfficeWeeklyCPOGoalDbSchema.CONTENT_URI,
                    OfficeWeeklyCPOGoalDbSchema.Query.PROJECTION,
                    OfficeWeeklyCPOGoalDbSchema.Columns.WEEK + "=? AND " + OfficeWeeklyCPOGoalDbSchema.Columns.OFFICE_ID + " =?",
                    new String[]{String.valueOf(currentWeek.getWeek()), profile.getOfficeId()},
                    null);
        } else {
            // The table is set to this week's start date and WEEK mode before its goals arrive in
            // the 380 case.
            daysTable.setWeekStartDate(Long.parseLong(currentWeek.getStartWeekDate()));
            daysTable.setViewMode(DemoDaysTableView.TableMode.WEEK);
            handler.startQuery(
                    340,
                    null,
                    RepWeeklyCPOGoalDbSchema.CONTENT_URI,
                    RepWeeklyCPOGoalDbSchema.Query.PROJECTION,
                    RepWeeklyCPOGoalDbSchema.Columns.WEEK + "=? AND " + RepWeeklyCPOGoalDbSchema.Columns.PROFILE_ID + " =?",
                    new String[]{String.valueOf(currentWeek.getWeek()), profile.getProfileId()},
                    null);
            // Only rows not marked deleted that fall between the week's start and end dates count.
            // The sort keeps the seven most recently updated rows, one per day of the week.
            handler.startQuery(
                    380,
                    null,
                    RepDailyDemoGoalDbSchema.CONTENT_URI,
                    RepDailyDemoGoalDbSchema.Query.PROJECTION,
                    RepDailyDemoGoalDbSchema.Columns.DEMO_DATE + ">=? AND " + RepDailyDemoGoalDbSchema.Columns.DEMO_DATE + "<=? AND " +
                            RepDailyDemoGoalDbSchema.Columns.PROFILE_ID + " =? AND deleted = 0",
                    new String[]{currentWeek.getStartWeekDate(), currentWeek.getEndWeekDate(),
                            profile.getProfileId()}, RepDailyDemoGoalDbSchema.Columns.LAST_UPDATE + " DESC LIMIT 7");
        }
    }

    /**
     * Managers take the managers' CPO-per-demo value and reps the plain one; both roles share the
     * demo-per-call value.
     */
    private void initValuesForCalculation(AveragePerformanceMetric averagePerformanceMetric) {
        if (isManagerView) {
            pricePerDemo = averagePerformanceMetric.getManagersCpoPerDemo();
        } else {
            pricePerDemo = averagePerformanceMetric.getCpoPerDemo();
        }
        callsPerDemo = averagePerformanceMetric.getDemoPerCall();
    }

    /**
     * Managers total the office's YEAR reports and reps their own CAREER reports; both arrive
     * under the same token.
     */
    private void getSalesCount() {
        if (isManagerView) {
            // Selects by office id and report type; the result is read in the 360 case of
            // GoalHandler.
            handler.startQuery(
                    AVERAGE_PERFORMANCE_METRIC_TOKEN,
                    null,
                    CollatedActivityReportDbSchema.CONTENT_URI,
                    CollatedActivityReportDbSchema.Query.PROJECTION,
                    CollatedActivityReportDbSchema.Columns.OFFICE_ID + "=? and "
                            + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=?",
                    new String[]{profile.getOfficeId(), CollatedActivityReport.ReportType.YEAR.toString()},
                    null);
        } else {
            handler.startQuery(
                    AVERAGE_PERFORMANCE_METRIC_TOKEN,
                    null,
                    CollatedActivityReportDbSchema.CONTENT_URI,
                    CollatedActivityReportDbSchema.Query.PROJECTION,
                    CollatedActivityReportDbSchema.Columns.PROFILE_ID + "=? and "
                            + CollatedActivityReportDbSchema.Columns.REPORT_TYPE + "=?",
                    new String[]{profile.getProfileId(), CollatedActivityReport.ReportType.CAREER.toString()},
                    null);
        }
    }

    /**
     * The field's current value is read once and written into either the office goal or the rep
     * goals.
     */
    private void saveData() {
        int goalMoney = getMoneyGoal();
        if (isManagerView && baseActivity != null) {
            if (newOfficeWeeklyCPOGoal == null) {
                officeWeeklyCPOGoal.setCpoGoal(goalMoney);
                // No stored office goal yet, so the goal built in the 250 case is inserted.
                baseActivity.startInsertWithSync(handler, officeWeeklyCPOGoal, 251, OfficeWeeklyCPOGoalDbSchema.CONTENT_URI);
            } else {
                newOfficeWeeklyCPOGoal.setCpoGoal(goalMoney);
                // Passes the edited copy as the new state and the loaded goal as the old state,
                // and matches the row by its id.
                baseActivity.startUpdateWithSync(handler, newOfficeWeeklyCPOGoal, officeWeeklyCPOGoal, 252,
                        OfficeWeeklyCPOGoalDbSchema.CONTENT_URI, OfficeWeeklyCPOGoalDbSchema.Columns.ID + "=?",
                        new String[]{officeWeeklyCPOGoal.getId()});
            }
            // After each save a copy exists, so the next save on this week takes the update path.
            newOfficeWeeklyCPOGoal = (OfficeWeeklyCPOGoal) baseActivity.getSyncHelper().cloneObject(officeWeeklyCPOGoal);
        } else {
            saveRepWeeklyGoal(goalMoney);
            saveRepDemosDailyGoals();
        }
    }

    /**
     * Reps' daily goals are rewritten as new records on each save rather than edited in place.
     */
    private void saveRepDemosDailyGoals() {
        repDailyDemoGoals = daysTable.getDemosGoals();
        // Rows stored for this week are first marked deleted, so the inserts below replace them
        // rather than add to them.
        if (oldRepDailyDemoGoals != null) {
            deleteOldPlanWeek(currentWeek.getStartWeekDate(), currentWeek.getEndWeekDate(), profile.getProfileId());
            oldRepDailyDemoGoals = null;
        }
        // Each table entry is reset to a fresh record (no id, _id 0, no last update, new UUID)
        // before it is inserted. This matches the delete-then-insert approach above.
        for (int i = 0; i < repDailyDemoGoals.size(); i++) {
            RepDailyDemoGoal repDailyDemoGoal = repDailyDemoGoals.get(i);
            repDailyDemoGoal.setId(null);
            repDailyDemoGoal.set_id(0L);
            repDailyDemoGoal.setLastUpdate(null);
            repDailyDemoGoal.setRandomUuid();
            baseActivity.startInsertWithSync(handler, repDailyDemoGoal, 381, RepDailyDemoGoalDbSchema.CONTENT_URI);
            updateReportHelper.updateDailyDemoGoalReport(profile, repDailyDemoGoal, null);
        }
        // Keeps a copy of what was just saved so a second save on the same week deletes these rows
        // first.
        oldRepDailyDemoGoals = (ArrayList<RepDailyDemoGoal>) syncHelper.cloneObject(repDailyDemoGoals);
    }

    /**
     * Insert when no stored goal was loaded (newRepWeeklyCPOGoal is null), otherwise update by id.
     * Token 341 is used for both writes.
     */
    private void saveRepWeeklyGoal(int goalMoney) {
        if (newRepWeeklyCPOGoal == null) {
            repWeeklyCPOGoal.setCpoGoal(goalMoney);
            repWeeklyCPOGoal.setWeek(String.valueOf(currentWeek.getWeek()));
            baseActivity.startInsertWithSync(handler, repWeeklyCPOGoal, 341, RepWeeklyCPOGoalDbSchema.CONTENT_URI);
        } else {
            newRepWeeklyCPOGoal.setCpoGoal(goalMoney);
            baseActivity.startUpdateWithSync(handler, newRepWeeklyCPOGoal, repWeeklyCPOGoal, 341,
                    RepWeeklyCPOGoalDbSchema.CONTENT_URI, RepWeeklyCPOGoalDbSchema.Columns.ID + "=?",
                    new String[]{repWeeklyCPOGoal.getId()});
        }
        // From now on a copy exists, so later saves update instead of inserting again.
        newRepWeeklyCPOGoal = (RepWeeklyCPOGoal) baseActivity.getSyncHelper().cloneObject(repWeeklyCPOGoal);
    }

    /**
     * Formats the goal with US grouping, so 12500 shows as "12,500". Setting the text fires
     * afterTextChanged, which recomputes the save button state.
     */
    private void initRepView(int goalMoney) {
        daysTable.setWeekStartDate(Long.parseLong(currentWeek.getStartWeekDate()));
        daysTable.setViewMode(DemoDaysTableView.TableMode.WEEK);
        calculateEdt.setText(String.format(Locale.US, "%,d", goalMoney));
        plannedTxt.setText(String.format(Locale.US, "%,d", daysTable.getPlannedDemos()));
    }

    /**
     * Disabling the button holds only when the field ends empty. A non-empty setText fires
     * afterTextChanged, which re-enables it through updateDoneButtonState.
     */
    private void initManagerView(int goalMoney) {
        navBarButton.setEnabled(false);
        // Zero or a negative goal leaves the field empty instead of showing "0".
        calculateEdt.setText(goalMoney > 0 ? String.format(Locale.US, "%,d", goalMoney) : "");
    }

    /**
     * Runs when no current week exists, after a week is picked, and after loading; the rep's plan
     * section stays hidden until daily goals load or Calculate is pressed.
     */
    private void hideRepGoalPlanView() {
        if (getView() != null) {
            tooltipLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.traineeLayout).setVisibility(View.GONE);
        }
    }

    private void showRepGoalPlanView() {
        if (getView() != null) {
            tooltipLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.traineeLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the plan from the money goal. Example: goal 1000, price 300 and callsPerDemo 5 give
     * 4 demos and 20 calls, then 4/7 = 0 rounded up to 1 demo and 5 calls per day. A goal of zero
     * shows the zero message instead.
     */
    private void updateViews() {
        if (isAdded()) {
            int moneyGoal = getMoneyGoal();
            if (moneyGoal > 0) {
                int demosGoal = getDemosGoal(moneyGoal);
                int callsGoal = demosGoal * callsPerDemo;
                int demosPerDay = demosGoal / 7;
                // Any remainder rounds the daily figure up; for example, 8 demos give 8/7 = 1,
                // remainder 1, so 2 per day.
                if (demosGoal % 7 > 0) {
                    demosPerDay++;
                }
                int callsPerDay = demosPerDay * callsPerDemo;
                SpannableStringBuilder stb = new SpannableStringBuilder();
                stb.append(Html.fromHtml(getString(R.string.plan_week_message, String.format(Locale.US, "%,d", moneyGoal),
                        String.format(Locale.US, "%,d", demosGoal), String.format(Locale.US, "%,d", callsGoal),
                        String.format(Locale.US, "%,d", demosPerDay), String.format(Locale.US, "%,d", callsPerDay))));
                // Reps get an extra paragraph appended to the shared message.
                if (!isManagerView) {
                    stb.append(Html.fromHtml(getString(R.string.plan_week_message_for_reps)));
                }
                tooltipTxt.setText(stb);
                demosGoalTxt.setText(String.format(Locale.US, "%,d", demosGoal));
            } else {
                tooltipTxt.setText(getString(R.string.plan_week_message_zero));
            }
        }
    }

    /**
     * Rounds up, with a minimum of one demo. Example: price 300 gives 1000 → 3 remainder 100 → 4
     * demos; 200 is below the price → 1 demo; 0 also → 1.
     */
    private int getDemosGoal(int moneyGoal) {
        int demosGoal;
        if (moneyGoal < pricePerDemo) {
            demosGoal = 1;
        } else {
            demosGoal = moneyGoal / pricePerDemo;
            if (moneyGoal % pricePerDemo > 0) {
                demosGoal++;
            }
        }
        return demosGoal;
    }

    /**
     * The field holds grouped text such as "1,234"; only its digits are parsed.
     */
    private int getMoneyGoal() {
        int moneyGoal = 0;
        String moneyGoalsString = UIUtils.getNumbersOnly(calculateEdt.getText().toString());
        // An empty field, anything that is not all digits, or a number too large for an int yields 0.
        if (!TextUtils.isEmpty(moneyGoalsString) && TextUtils.isDigitsOnly(moneyGoalsString)) {
            try {
                moneyGoal = Integer.valueOf(moneyGoalsString);
            } catch (NumberFormatException nfe) {
                moneyGoal = 0;
            }
        }
        return moneyGoal;
    }

    @Override
    public void onClick(View v) {
        // Handles the week picker, closing the tooltip, saving, the sliding menu and the Calculate
        // button.
        switch (v.getId()) {
            case R.id.weekPic:
                // Loads every week of the company sorted by week; the 141 case builds the picker
                // from the result.
                handler.startQuery(
                        141,
                        null,
                        WeekDbSchema.CONTENT_URI,
                        WeekDbSchema.Query.PROJECTION,
                        WeekDbSchema.Columns.COMPANY_NUMBER.getName() + "=?",
                        new String[]{VectorApplication.getInstance().getProfile().getCompanyNumber()},
                        WeekDbSchema.Columns.WEEK.getName());
                break;
            case R.id.btnClose:
                tooltipLayout.setVisibility(View.GONE);
                break;
            case R.id.navBarButton:
                // Saves before leaving for the dashboard; the writes complete asynchronously.
                saveData();
                if (isManagerView) {
                    ((MainActivity)getActivity()).startFragment(SlidingMenuFragment.getFragmentByMenuId(R.id.menu_item_dashboard, Profile.Role.ROLE_MANAGER.toString()));
                } else {
                    ((MainActivity)getActivity()).startFragment(SlidingMenuFragment.getFragmentByMenuId(R.id.menu_item_dashboard, Profile.Role.ROLE_REP.toString()));
                }
                UIUtils.hideSoftKeyboard(getActivity(), calculateEdt);
                break;
            case R.id.sliding_menu_btn:
                UIUtils.hideSoftKeyboard(getActivity(), calculateEdt);
                ((BaseActivity)getActivity()).toggle();
                break;
            // Calculate shows the tooltip and, for reps, the plan section, then refreshes the
            // message and the save state from the current field value.
            case R.id.calculateBtn:
                UIUtils.hideSoftKeyboard(getActivity(), calculateBtn);
                tooltipLayout.setVisibility(View.VISIBLE);
                if (!isManagerView) {
                    showRepGoalPlanView();
                }
                updateViews();
                updateDoneButtonState();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the days table with the new total of planned demos.
     */
    @Override
    public void onChange(int demosPlanned) {
        this.demosPlanned = demosPlanned;
        plannedTxt.setText(String.format(Locale.US, "%,d", demosPlanned));
        updateDoneButtonState();
    }

    /**
     * Reps can save only when the planned demos reach the demo goal. Example: a goal of 1000 at
     * 300 per demo needs at least 4 planned.
     */
    private void updateDoneButtonState() {
        boolean canDo = true;
        int goalMoney = getMoneyGoal();
        if (isManagerView) {
            if (goalMoney < 0) canDo = false;
        } else {
            int demosGoal = getDemosGoal(goalMoney);
            if (demosPlanned < demosGoal) canDo = false;
        }
        // A week before the actual current week can't be saved.
        if (currentWeek != null && actualCurrentWeek != null &&
                currentWeek.getWeekNumber() < actualCurrentWeek.getWeekNumber()) {
            canDo = false;
        }
        navBarButton.setEnabled(canDo);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field disables both buttons; otherwise Calculate is enabled and the save state
        // is recomputed.
        boolean isButtonsEnabled = s.length() > 0 ? true : false;
        if (isButtonsEnabled) {
            calculateBtn.setEnabled(isButtonsEnabled);
            updateDoneButtonState();
        } else {
            navBarButton.setEnabled(isButtonsEnabled);
            calculateBtn.setEnabled(isButtonsEnabled);
        }
        if (s.length() > 0) {
            // The listener is removed so the reformatting setText below does not call this method
            // again without end.
            calculateEdt.removeTextChangedListener(this);
            try {
                String numbersOnly = UIUtils.getNumbersOnly(s.toString());
                // Regroups the digits, for example "12345" becomes "12,345", and moves the cursor
                // to the end. Text whose digits don't parse as an int is left as typed.
                int newValue = Integer.valueOf(numbersOnly);
                calculateEdt.setText(String.format(Locale.US, "%,d", newValue));
                calculateEdt.setSelection(calculateEdt.getText().toString().length());
            } catch (NumberFormatException nfe) {
            }
            calculateEdt.addTextChangedListener(this);
        }
    }

    /**
     * Receives every asynchronous query result on the thread that created it and routes it by
     * token.
     */
    class GoalHandler extends AsyncQueryHandler {
        public GoalHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Query tokens: 140 current week, 141 all weeks, 250 office goal, 340 rep goal, 360
            // sales reports, 380 daily goals.
            switch (token) {
                //getCurrentWeekAndGoals()
                case 140: {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        currentWeek = Week.fromCursor(cursor);
                        // The week flagged current is remembered separately so past weeks chosen
                        // later can be blocked from saving.
                        actualCurrentWeek = currentWeek;
                        weekNumber.setText(String.valueOf(currentWeek.getWeekNumber()));
                        getGoalData();
                    } else {
                        // With no current week, an empty Week is stored so update() and onWeekSet
                        // have an object to use. The rep plan section is hidden.
                        currentWeek = new Week();
                        hideRepGoalPlanView();
                    }
                    break;
                }
                // Builds the picker list from all weeks, sorted by week.
                case 141: {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ArrayList<Week> weeks = new ArrayList<>();
                        // Rows before the one flagged current are dropped. Example: weeks 10, 11
                        // and 12 with 11 current give 11 and 12.
                        Boolean currentWeekPast = false;
                        do {
                            Week week = Week.fromCursor(cursor);
                            if(week.getCurrentWeek()){
                                currentWeekPast = true;
                            }
                            if(currentWeekPast) {
                                weeks.add(week);
                            }
                        } while (cursor.moveToNext());
                        new PickerWeekDialog(getActivity(), PlanWeekFragment.this, weeks, selectedWeek);
                    }
                    break;
                }
                //getGoalData
                case 250:
                    // The goal is built from the cursor even when no row matched; an empty id then
                    // marks a goal that isn't stored yet.
                    officeWeeklyCPOGoal = OfficeWeeklyCPOGoal.fromCursor(cursor);
                    // A new goal gets a UUID, the shown week and the office id. A stored one is
                    // copied so saveData takes the update path.
                    if (TextUtils.isEmpty(officeWeeklyCPOGoal.getId())) {
                        officeWeeklyCPOGoal.setRandomUuid();
                        officeWeeklyCPOGoal.setWeek(String.valueOf(currentWeek.getWeek()));
                        officeWeeklyCPOGoal.setOfficeId(profile.getOfficeId());
                    } else {
                        newOfficeWeeklyCPOGoal = (OfficeWeeklyCPOGoal) syncHelper.cloneObject(officeWeeklyCPOGoal);
                    }
                    setGoalData();
                    break;
                //getGoalData
                case 340:
                    // Same pattern as 250 for the rep's goal, keyed by profile instead of office.
                    repWeeklyCPOGoal = RepWeeklyCPOGoal.fromCursor(cursor);
                    if (TextUtils.isEmpty(repWeeklyCPOGoal.getId())) {
                        repWeeklyCPOGoal.setRandomUuid();
                        // A rep with no stored goal starts with 1000 in the field.
                        repWeeklyCPOGoal.setCpoGoal(1000);
                        repWeeklyCPOGoal.setWeek(String.valueOf(currentWeek.getWeek()));
                        repWeeklyCPOGoal.setProfileId(profile.getProfileId());
                    } else {
                        newRepWeeklyCPOGoal = (RepWeeklyCPOGoal) syncHelper.cloneObject(repWeeklyCPOGoal);
                    }
                    setGoalData();
                    break;
                //getGoalData
                case 380:
                    // A new list is built on each result so the table always receives this week's
                    // goals.
                    repDailyDemoGoals = new ArrayList<>();
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        repDailyDemoGoals.addAll(RepDailyDemoGoal.listFromCursor(cursor));
                        // Stored rows are copied so the next save marks them deleted first; the
                        // rep plan section is shown because a plan exists.
                        oldRepDailyDemoGoals = (ArrayList<RepDailyDemoGoal>) syncHelper.cloneObject(repDailyDemoGoals);
                        if (!isManagerView) {
                            showRepGoalPlanView();
                        }
                    } else {
                        // With no stored rows, seven blank goals are created, one per day from the
                        // week's start date.
                        repDailyDemoGoals.addAll(createRepDailyDemoGoals(currentWeek.getStartWeekDate()));
                    }
                    daysTable.setDailyDemoGoals(repDailyDemoGoals);
                    break;
                // Totals every report row. CPO per demo is the reported CPO divided by the demos
                // completed; calls per demo comes from UIUtils.divWithRoundUp of calls over
                // scheduled. Example: 30000 over 100 demos gives 300.
                case AVERAGE_PERFORMANCE_METRIC_TOKEN: {
                    if (cursor!=null && cursor.getCount()>0) {
                        AveragePerformanceMetric averagePerformanceMetric = new AveragePerformanceMetric();
                        int totalSales = 0;
                        int totalCpoReported = 0;
                        int totalDemosCompleted = 0;
                        int totalCalls = 0;
                        int totalScheduled=0;
                        while (cursor.moveToNext()) {
                            CollatedActivityReport report = CollatedActivityReport.fromCursor(cursor, false);
                            totalSales += report.getSales();
                            totalCpoReported += report.getCpoReported();
                            totalDemosCompleted += report.getDemosCompleted();
                            totalCalls += report.getCalls();
                            totalScheduled+=report.getScheduled();
                        }
                        int averageCallsToDemo = totalCalls == 0 ? 0 : (int)UIUtils.divWithRoundUp(totalCalls, totalScheduled);
                        if(isManagerView){
                            // Averages replace the defaults only with enough sales: 100 or more
                            // for managers and 10 or more for reps. Otherwise the application's
                            // stored averages stay.
                            if (totalSales >= 100) {
                                averagePerformanceMetric.setManagersCpoPerDemo(totalDemosCompleted == 0 ? 0 : (totalCpoReported / totalDemosCompleted));
                                averagePerformanceMetric.setDemoPerCall(averageCallsToDemo);
                                initValuesForCalculation(averagePerformanceMetric);
                            }
                        } else {
                            if (totalSales >= 10) {
                                averagePerformanceMetric.setCpoPerDemo(totalDemosCompleted == 0 ? 0 : (totalCpoReported / totalDemosCompleted));
                                averagePerformanceMetric.setDemoPerCall(averageCallsToDemo);
                                initValuesForCalculation(averagePerformanceMetric);
                            }
                        }
                        // Closed here so the check after the switch skips it; the check only
                        // closes cursors still open.
                        cursor.close();
                    }
                    break;
                }
                default:
                    break;
            }
            // Closes the cursor for every other token once its rows have been read.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Start date is a string parsed as a long; each following day's date adds 24 × 3,600,000 =
     * 86,400,000, one day in milliseconds.
     */
    private ArrayList<RepDailyDemoGoal> createRepDailyDemoGoals(String startDate) {
        ArrayList<RepDailyDemoGoal> repDailyDemoGoals = new ArrayList<>();
        long demoDate = Long.parseLong(startDate);
        for (int i = 0; i < 7; i++) {
            RepDailyDemoGoal repDailyDemoGoal = new RepDailyDemoGoal();
            repDailyDemoGoal.setRandomUuid();
            repDailyDemoGoal.setProfileId(profile.getProfileId());
            repDailyDemoGoal.setDemoDate(String.valueOf(demoDate));
            repDailyDemoGoals.add(repDailyDemoGoal);
            demoDate += 24 * 3600000;
        }
        return repDailyDemoGoals;
    }

    /**
     * Token for the sales report queries from getSalesCount, handled in the 360 case.
     */
    private static final int AVERAGE_PERFORMANCE_METRIC_TOKEN = 360;

    /**
     * Called by the week picker and by update() after a week change. It also resets the copies so
     * the new week's goals decide between insert and update again.
     */
    @Override
    public void onWeekSet(Week week) {
        selectedWeek = week.getWeek();
        currentWeek = week;
        weekNumber.setText(String.valueOf(week.getWeekNumber()));
        newRepWeeklyCPOGoal = null;
        oldRepDailyDemoGoals = null;
        newOfficeWeeklyCPOGoal = null;
        getGoalData();
        // Set after getGoalData so later update() calls re-apply this week instead of the current
        // one.
        isWeekChanged = true;
        if (!isManagerView) {
            hideRepGoalPlanView();
        }
    }

    /**
     * Reads the week's stored, non-deleted daily goals straight from the database, then queues an
     * update that marks each one deleted. Returns the number of rows marked.
     */
    public int deleteOldPlanWeek(String startWeekDate, String endWeekDate, String profileId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
        int countRecords = 0;
        Cursor query = db.query(Table.REP_DAILY_DEMO_GOAL.getName(),
                RepDailyDemoGoalDbSchema.Query.PROJECTION,
                RepDailyDemoGoalDbSchema.Columns.DEMO_DATE + ">=? AND " + RepDailyDemoGoalDbSchema.Columns.DEMO_DATE + "<=?" +
                        " AND " + RepDailyDemoGoalDbSchema.Columns.PROFILE_ID + " =? AND deleted = 0",
                new String[]{startWeekDate, endWeekDate, profileId}, null, null, null);
        while (query.moveToNext()) {
            RepDailyDemoGoal oldDemoGoal = RepDailyDemoGoal.fromCursor(query);
            RepDailyDemoGoal newDemoGoal = (RepDailyDemoGoal) syncHelper.cloneObject(oldDemoGoal);
            newDemoGoal.setDeleted(true);
            // Each row is written as a copy with deleted set, with the loaded row as the old state
            // and the match made by id, under token 382.
            baseActivity.startUpdateWithSync(handler, newDemoGoal, oldDemoGoal, 382,
                    RepDailyDemoGoalDbSchema.CONTENT_URI, RepDailyDemoGoalDbSchema.Columns.ID + "=?",
                    new String[]{oldDemoGoal.getId()});
            countRecords++;
        }
        if (query != null) {
            query.close();
        }
        return countRecords;
    }
}

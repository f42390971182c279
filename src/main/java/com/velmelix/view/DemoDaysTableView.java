/*
 * A grid of numeric input cells, one per day, that edits a list of RepDailyDemoGoal objects in
 * place and reports the summed goal to a listener on every edit. setViewMode rebuilds the rows and
 * cells: one row of seven cells for WEEK, or two rows of five for TEN_DAYS, with day titles from
 * string arrays. WEEK titles are rotated to start at the weekday of weekStartDate, so
 * setWeekStartDate must be called first. setDailyDemoGoals then writes the goals into the existing
 * cells, and each cell's watcher writes typed numbers back into the list by the cell's tag.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.RepDailyDemoGoal;

import java.util.ArrayList;
import java.util.Calendar;

public class DemoDaysTableView extends LinearLayout {
	/**
	 * Shared with callers through getDemosGoals; cell i reads and writes element i.
	 */
	private ArrayList<RepDailyDemoGoal> demosGoals = new ArrayList<>();
	private PlanTableTextWatcher planTableTextWatcher;
	private long weekStartDate;
	private String[] daysArray;
	private TableMode viewMode;
	private TextView.OnEditorActionListener editorActionListener;

	public enum TableMode {
		WEEK (7),
		TEN_DAYS(10);

		int daysCount;

		TableMode(int daysCount) {
			this.daysCount = daysCount;
		}
	}

	public DemoDaysTableView(Context context) {
		super(context);
		init();
	}

	public DemoDaysTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Move focus to the next cell
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// The tag holds the cell's day index, so the next cell is index plus one; the
					// last cell uses the done action, so this never looks past the end.
					int pos = (Integer)v.getTag();
					getEditTextByPos(pos + 1).requestFocus();
				}
				// Returning false lets the default editor action run as well.
				return false;
			}
		};
		setOrientation(VERTICAL);

		if (isInEditMode()) {
			setViewMode(TableMode.TEN_DAYS);
		}
	}

	public void setWeekStartDate(long weekStartDate){
		this.weekStartDate = weekStartDate;
	}

	public void setDailyDemoGoals(ArrayList<RepDailyDemoGoal> demosGoals) {
		this.demosGoals = demosGoals;
		updateView();
	}

	public ArrayList<RepDailyDemoGoal> getDemosGoals() {
		return demosGoals;
	}

	/**
	 * Writes each goal into the cell at the same position, showing 0 as an empty cell. In ten-day
	 * mode the sixth goal (i == 5) moves to the second row and restarts the column count at 0. The
	 * cells must already exist, so setViewMode has to come before this.
	 */
	public void updateView() {
		int count = demosGoals.size();
		int editTextPosition = 0;

		LinearLayout rowView = (LinearLayout) getChildAt(0);
		for(int i=0; i<count; i++) {

			if (TableMode.TEN_DAYS.equals(viewMode) && i == 5){
				rowView = (LinearLayout) getChildAt(1);
				editTextPosition = 0;
			}
			String value = String.valueOf(demosGoals.get(i).getDemosGoal());
			if ("0".equals(value)) {
				value = "";
			}
			if (rowView != null) {
				getEditTextFromRow(rowView, editTextPosition).setText(value);
			}
			editTextPosition++;
		}
	}

	private EditText getEditTextByPos(int pos) {
		LinearLayout rowView = (LinearLayout) getChildAt(0);
		// In ten-day mode the cells from the sixth on are in the second row
		if (TableMode.TEN_DAYS.equals(viewMode) && pos >= 5) {
			rowView = (LinearLayout) getChildAt(1);
			pos -= 5;
		}
		// In ten-day mode pos has already been reduced by 5, so pos 7 returns the third cell of
		// the second row.
		return (EditText) ((ViewGroup)rowView.getChildAt(pos)).findViewById(R.id.viewPlanWeekCellEdt);

	}

	private void fillViewWithEditTexts() {

		this.removeAllViews();

		if (TableMode.WEEK.equals(viewMode)) {
			addRowsForDays(1);
		} else {
			addRowsForDays(2);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.weight = 1.0f;

		int count = viewMode.daysCount;
		LinearLayout rowView = (LinearLayout) getChildAt(0);
		for (int i=0; i<count; i++) {

			if (TableMode.TEN_DAYS.equals(viewMode) && i >= 5){
				rowView = (LinearLayout) getChildAt(1);
			}

			String value = "";
			// Initial values are taken only when the list covers every cell; otherwise all cells
			// start empty.
			if (demosGoals.size() >= count) {
				value = String.valueOf(demosGoals.get(i).getDemosGoal());
				if ("0".equals(value)) {
					value = "";
				}
			}

			boolean isImeOptionDone = false;
			if (i == count - 1) {
				isImeOptionDone = true;
			}
			rowView.addView(getNewEditText(i, isImeOptionDone, value), params);
		}
	}

	private void addRowsForDays(int rowCount) {
		for (int i=0; i<rowCount; i++) {
			LinearLayout row = new LinearLayout(getContext());
			this.addView(row);
		}
	}

	private EditText getEditTextFromRow(ViewGroup row, int editTextPosition) {
		return ((EditText)((ViewGroup)row.getChildAt(editTextPosition)).findViewById(R.id.viewPlanWeekCellEdt));
	}

	private View getNewEditText(int i, boolean isImeOptionDone, String value) {
		View view  =  LayoutInflater.from(getContext()).inflate(R.layout.view_plan_week_cell, null);

		TextView title = (TextView) view.findViewById(R.id.viewPlanWeekCellTitle);
		final EditText editText = (EditText) view.findViewById(R.id.viewPlanWeekCellEdt);

		// The tag is set before the watcher is attached, because setText below already fires
		// afterTextChanged, which reads the tag, writes the value back into demosGoals and
		// notifies the listener.
		editText.setTag(i);
		editText.addTextChangedListener(new CellTextWatcher(editText));
		editText.setText(value);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});

		if (!isInEditMode()) {
			// daysArray is not loaded in the layout editor, so titles are set only at runtime.
			title.setText(daysArray[i]);
		}

		if (isImeOptionDone) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// Replaces the no-op listener set above with the shared one that moves focus on next.
		editText.setOnEditorActionListener(editorActionListener);
		editText.setTag(i);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
			}
		});

		return view;
	}

	public void setViewMode(TableMode viewMode) {
		// Clears the old cells before loading titles, then builds fresh rows and cells for the
		// chosen mode.
		removeAllViews();
		this.viewMode = viewMode;
		switch (viewMode) {
			case WEEK:
				if (!isInEditMode()) {
					daysArray = getContext().getResources().getStringArray(R.array.plan_week_days);
					daysArray = getSortedDays(daysArray);
				}
				break;
			case TEN_DAYS:
				if (!isInEditMode()) {
					daysArray = getContext().getResources().getStringArray(R.array.plan_week_ten_days);
				}
				break;
		}
		fillViewWithEditTexts();
	}

	/**
	 * Rotates the day names so that index 0 is the weekday of weekStartDate in office time.
	 * DAY_OF_WEEK is 1 for Sunday, so for a Tuesday (3) dayPosition starts at 2, and seven names
	 * come out as weekDays[2..6] followed by weekDays[0] and weekDays[1].
	 */
	private String[] getSortedDays(String[] weekDays) {
		Calendar calendar = VectorApplication.getInstance().getCalendarInOfficeTime();
		calendar.setTimeInMillis(weekStartDate);
		int dayPosition = calendar.get(Calendar.DAY_OF_WEEK) -1;
		int daysCount = weekDays.length;
		String [] weekDaysSorted = new String[daysCount];
		for (int i=0; i<daysCount; i++) {
			String s = weekDays[dayPosition];
			dayPosition++;
			if (dayPosition >= daysCount) {
				dayPosition = 0;
			}
			weekDaysSorted[i] = s;
		}

		return weekDaysSorted;
	}

	class CellTextWatcher implements TextWatcher {

		private final EditText editText;

		protected CellTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override public void afterTextChanged(Editable s) {

			String value = editText.getText().toString();
			int tag = (Integer)editText.getTag();
			// Cells beyond the list size change nothing; empty text stores 0, and any other text
			// is parsed as an integer.
			if (demosGoals.size() > 0 && tag < demosGoals.size()) {
				RepDailyDemoGoal repDailyDemoGoal = demosGoals.get(tag);
				if (TextUtils.isEmpty(value)) {
					repDailyDemoGoal.setDemosGoal(0);
				} else {
					repDailyDemoGoal.setDemosGoal(Integer.valueOf(value));
				}
			}

			if (planTableTextWatcher != null) {
				// Reports the sum over the whole list, not just this cell.
				planTableTextWatcher.onChange(getPlannedDemos());
			}

		}
	}

	public void setPlanTableTextWatcher (PlanTableTextWatcher planTableTextWatcher) {
		this.planTableTextWatcher = planTableTextWatcher;
	}

	public interface PlanTableTextWatcher {
		public void onChange(int scheduled);
	}

	/**
	 * Sums every goal in the list; an empty list gives 0.
	 */
	public int getPlannedDemos() {
		int planned = 0;
		for (int i=0; i<demosGoals.size(); i++) {
			planned += demosGoals.get(i).getDemosGoal();
		}
		return planned;
	}
}

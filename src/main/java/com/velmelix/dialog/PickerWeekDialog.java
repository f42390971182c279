/*
 * Lets the user pick one Week from a given list using two wheels: one holds the distinct years in
 * order of first appearance, the other holds the weeks of the year on the year wheel. init sets
 * the layout, then initViews wires the buttons and wheel listeners, and fillYears builds the year
 * list and picks the starting year and week. updateWeeks rebuilds selectedWeeks for a year and
 * tries to keep the same week number selected. The adapters read years and selectedWeeks directly,
 * and Set passes the Week at the week wheel's position to the listener.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Week;
import com.velmelix.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PickerWeekDialog extends Dialog implements View.OnClickListener {

    private SetWeekButtonPressListener onButtonPressedlistener;
    private WheelView yearWeel;
    private WheelView weekWeel;
    private WeekAdapter weekAdapter;
    private ArrayList<Week> weeks = new ArrayList<Week>();
    private ArrayList<Integer> years = new ArrayList<Integer>();
    /**
     * Holds the weeks of the year on the year wheel; WeekAdapter and the Set button both index
     * into it.
     */
    private ArrayList<Week> selectedWeeks = new ArrayList<Week>();
    private int currentWeek = 0;
    private int currentYear = 0;
    /**
     * A value of 0 means the caller gave no week or year, so fillYears falls back to the record
     * flagged as the current week.
     */
    private int selectedWeek;
    private int selectedYear;
    /**
     * True while the year wheel is being dragged, so change events are ignored until the scroll
     * finishes.
     */
    private boolean scrolling = false;
    private Activity activity;
    /**
     * A single formatter whose own calendar is reused for every week label.
     */
    private SimpleDateFormat outFormatter = VectorApplication.getInstance().getDateFormatInOfficeTime("MM/dd", Locale.US);

    public PickerWeekDialog(Activity context, SetWeekButtonPressListener buttonListner, ArrayList<Week> weeks) {
        super(context);
        init(buttonListner, weeks, context);
    }

    public PickerWeekDialog(FragmentActivity context, SetWeekButtonPressListener buttonListner, ArrayList<Week> weeks, int selectedWeek) {
        super(context);
        this.selectedWeek = selectedWeek;
        init(buttonListner, weeks, context);
    }

    public PickerWeekDialog(FragmentActivity context, SetWeekButtonPressListener buttonListner, ArrayList<Week> weeks, int selectedWeek, int selectedYear) {
        super(context);
        this.selectedWeek = selectedWeek;
        this.selectedYear = selectedYear;
        init(buttonListner, weeks, context);
    }

    public void init(SetWeekButtonPressListener buttonListner, ArrayList<Week> weeks, Activity context) {
        this.onButtonPressedlistener = buttonListner;
        this.weeks = weeks;
        this.activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_week);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With an empty list no wheels or button listeners are set up, yet the dialog is still
        // shown.
        if (weeks.size() > 0) {
            initViews();
            fillYears();
        }
        try {
            show();
        } catch (Exception e) {

        }
    }

    private void initViews() {
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSet).setOnClickListener(this);
        yearWeel = (WheelView) findViewById(R.id.years);
        weekWeel = (WheelView) findViewById(R.id.weeks);
        yearWeel.setVisibleItems(3);
        weekWeel.setVisibleItems(3);

        weekWeel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (newValue == weekAdapter.getItemsCount() - 1)
                    weekWeel.initItemsColor();

            }
        });

        yearWeel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changes that arrive mid-drag are skipped, and onScrollingFinished rebuilds the
                // weeks once for the year where the wheel stops.
                if (!scrolling) {
                    updateWeeks(newValue);
                }

            }
        });
        yearWeel.addScrollingListener(new OnWheelScrollListener() {


            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateWeeks(yearWeel.getCurrentItem());
            }
        });

    }

    private void updateWeeks(int newValue) {
        // The week number at the old position is saved before the list is replaced, so moving from
        // week 10 of one year selects week 10 of the next, or position 0 if that year has no week
        // 10.
        if (weekWeel.getCurrentItem() >= 0 && weekWeel.getCurrentItem() < selectedWeeks.size()) {
            currentWeek = selectedWeeks.get(weekWeel.getCurrentItem()).getWeek();
        }
        selectedWeeks = getWeeksArray(years.get(newValue));
        weekAdapter = new WeekAdapter(activity);
        weekWeel.setViewAdapter(new WeekAdapter(activity));
        weekWeel.setCurrentItem(getWeekPos(currentWeek));
    }

    /**
     * Returns the last index whose week number matches, or 0 when none does.
     */
    private int getWeekPos(int currentWeek) {
        int pos = 0;
        for (int i = 0; i < selectedWeeks.size(); i++) {
            if (selectedWeeks.get(i).getWeek() == currentWeek) {
                pos = i;
            }
        }
        return pos;
    }

    private void fillYears() {
        // The passed values are the defaults; a record flagged as the current week overrides only
        // the parts that were passed as 0.
        currentWeek = selectedWeek;
        currentYear = selectedYear;
        for (Week w : weeks) {
            if (!years.contains(w.getYear()))
                years.add(w.getYear());
            // For example, with selectedWeek 0 and a given selectedYear, the flagged record
            // supplies the week number while the year stays as passed.
            if (w.getCurrentWeek()) {
                if (selectedWeek == 0) {
                    currentWeek = w.getWeek();
                } else {
                    currentWeek = selectedWeek;
                }
                if (selectedYear == 0) {
                    currentYear = w.getYear();
                } else {
                    currentYear = selectedYear;
                }
            }
        }
        yearWeel.setViewAdapter(new YearAdapter(activity));
        yearWeel.setCurrentItem(years.indexOf(currentYear));
        // When the chosen year is not in the list, the weeks of the first year are loaded.
        if(years.indexOf(currentYear) == -1){
            updateWeeks(0);
        }else{
            updateWeeks(years.indexOf(currentYear));
        }

    }

    private ArrayList<Week> getWeeksArray(int year) {
        ArrayList<Week> currWeeks = new ArrayList<Week>();
        for (Week w : weeks) {
            if (w.getYear() == year)
                currWeeks.add(w);
        }
        return currWeeks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSet:
                // selectedWeeks starts as an empty list and is only replaced with lists, so the
                // index is taken from the week wheel's current position.
                if (onButtonPressedlistener != null && selectedWeeks != null) {
                    onButtonPressedlistener.onWeekSet(selectedWeeks.get(weekWeel.getCurrentItem()));
                }
                dismiss();
                break;
        }

    }

    /**
     * Reads the years list live, so it reflects whatever fillYears has added.
     */
    private class YearAdapter extends AbstractWheelTextAdapter {

        protected YearAdapter(Context context) {
            super(context, R.layout.item_wheel, NO_RESOURCE);
            setItemTextResource(R.id.text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent, boolean showPosition) {
            return super.getItem(index, cachedView, parent, showPosition);
        }

        @Override
        public int getItemsCount() {
            return years.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(years.get(index));
        }
    }

    /**
     * Reads selectedWeeks live, so after updateWeeks replaces that list the wheel shows the new
     * year's weeks.
     */
    private class WeekAdapter extends AbstractWheelTextAdapter {

        protected WeekAdapter(Context context) {
            super(context, R.layout.item_wheel, NO_RESOURCE);
            setItemTextResource(R.id.text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent, boolean showPosition) {
            return super.getItem(index, cachedView, parent, showPosition);
        }

        @Override
        public int getItemsCount() {
            return selectedWeeks.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Start and end are stored as millisecond strings and shown as "Week N. MM/dd-MM/dd";
            // if either fails to parse, the label falls back to the week number alone.
            String weekText = "";
            try {
                Week item = selectedWeeks.get(index);
                // The formatter's calendar is set once for the start and once for the end and
                // formatted after each step, so the two steps must stay in this order.
                Calendar cal = outFormatter.getCalendar();
                cal.setTimeInMillis(Long.valueOf(item.getStartWeekDate()));
                String stasrtTime = outFormatter.format(cal.getTime());
                cal.setTimeInMillis(Long.valueOf(item.getEndWeekDate()));
                String endTime = outFormatter.format(cal.getTime());
                weekText = "Week " + selectedWeeks.get(index).getWeekNumber() + ". " + stasrtTime + "-" + endTime;
            } catch (NumberFormatException nfe) {
                L.e(getClass().getSimpleName(), nfe.toString());
                weekText = "" + selectedWeeks.get(index).getWeekNumber();
            }
            return weekText;
        }

    }

}

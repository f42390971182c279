/*
 * Backs a list of per-day activity reports, one row per CollatedActivityReport, drawn either as
 * formatted read-only figures or as editable cells. Callers fill it with add() or replace a day
 * with set(), switch modes with setEditable(), and later collect edited reports with
 * getChangedReports(). In edit mode each cell's TextWatcher writes parsed input straight back into
 * the report bound to that row and sets its changed flag, so the list itself is the edit buffer. A
 * second list of PDI reports is held only for lookup by day and is never drawn.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.CollatedPdiActivityReport;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class WeekViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * getView reads position n from here, and set() assumes the report for day d sits at index d.
     */
    private ArrayList<CollatedActivityReport> items = new ArrayList<CollatedActivityReport>();
    private ArrayList<CollatedPdiActivityReport> pdiItems = new ArrayList<CollatedPdiActivityReport>();
    private OnSchedClickListener onSchedClickListener;
    /**
     * Picks both the inflated layout and the view type, so it must not change without a refresh;
     * setEditable notifies for that reason.
     */
    private boolean editable = false;
    private boolean isOfficeView = false;

    public WeekViewAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public boolean getEditable() {
        return this.editable;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The type follows the adapter-wide mode, not the row, so all rows share one type at a time.
     * After a toggle, ListView keeps views of the other layout in a separate scrap pool and never
     * hands them back as convertView, where a read-only row would have no watcher tags to rebind.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.editable) {
            return 0;
        }

        return 1;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setIsOfficeView(boolean isOfficeView) {
        this.isOfficeView = isOfficeView;
        notifyDataSetChanged();
    }

    /**
     * Empties both lists in place; because setPdiItems keeps the caller's list reference, the
     * caller's PDI list is emptied too.
     */
    public void clear() {
        this.items.clear();
        this.pdiItems.clear();
        notifyDataSetChanged();
    }

    public void add(CollatedActivityReport item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first report with newItem's day and carries over its cancelled-demo count when
     * that count is nonzero; a zero leaves newItem's own count. newItem is written at index
     * getDay() rather than at the matched position, so day d must sit at index d. With no match
     * nothing is replaced, but observers are still notified. List.set is not a structural change,
     * so the open iterator stays valid, and the method returns right after the first replacement.
     */
    public void set(CollatedActivityReport newItem) {
        Iterator<CollatedActivityReport> iterator = this.items.iterator();
        while (true) {
            if (iterator.hasNext()) {
                CollatedActivityReport existingItem = iterator.next();
                if (existingItem.getDay() != newItem.getDay())
                    continue;
                // keep the cancelled demos count of the existing report
                if (existingItem.getDemosCancelled() != 0)
                    newItem.setDemosCancelled(existingItem.getDemosCancelled());
                this.items.set(existingItem.getDay(),
                        newItem);
            }
            // Reached either after a replacement or when the iterator runs out.
            notifyDataSetChanged();
            return;
        }
    }

    /**
     * Returns a new list holding the same report objects whose changed flag is set, in row order.
     * Only CellTextWatcher sets the flag, and nothing in this adapter clears it.
     */
    public ArrayList<CollatedActivityReport> getChangedReports() {
        ArrayList<CollatedActivityReport> arraylist = new ArrayList<CollatedActivityReport>();

        for (CollatedActivityReport report : items){

            if (report.isChanged()){
                arraylist.add(report);
            }
        }

        return arraylist;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public CollatedActivityReport getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after add or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CollatedActivityReport item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            if (this.editable) {
                convertView = this.inflater
                        .inflate(R.layout.list_item_week_view_editable, null);
            } else {
                convertView = this.inflater
                        .inflate(R.layout.list_item_week_view, null);
            }

            viewHolder.day = ((TextView) convertView.findViewById(R.id.day));
            viewHolder.goal = ((TextView) convertView.findViewById(R.id.goal));
            viewHolder.scheduled = ((TextView) convertView.findViewById(R.id.scheduled));
            viewHolder.done = ((TextView) convertView.findViewById(R.id.done));
            viewHolder.sales = ((TextView) convertView.findViewById(R.id.sales));
            viewHolder.cpo = ((TextView) convertView.findViewById(R.id.cpo));
            viewHolder.leads = ((TextView) convertView.findViewById(R.id.leads));
            viewHolder.shortView = ((TextView) convertView
                    .findViewById(R.id.shortView));

            // Only editable rows get watchers. Each watcher is stored as its TextView's tag, so
            // later binds can point it at a new report instead of adding another listener.
            if (this.editable) {
                CellTextWatcher watcherGoal = new CellTextWatcher(viewHolder.goal);
                viewHolder.goal.addTextChangedListener(watcherGoal);
                viewHolder.goal.setTag(watcherGoal);

                CellTextWatcher watcherScheduled = new CellTextWatcher(viewHolder.scheduled);
                viewHolder.scheduled.addTextChangedListener(watcherScheduled);
                viewHolder.scheduled.setTag(watcherScheduled);

                CellTextWatcher watcherDone = new CellTextWatcher(viewHolder.done);
                viewHolder.done.addTextChangedListener(watcherDone);
                viewHolder.done.setTag(watcherDone);

                CellTextWatcher watcherSales = new CellTextWatcher(viewHolder.sales);
                viewHolder.sales.addTextChangedListener(watcherSales);
                viewHolder.sales.setTag(watcherSales);

                CellTextWatcher watcherCpo = new CellTextWatcher(viewHolder.cpo);
                viewHolder.cpo.addTextChangedListener(watcherCpo);
                viewHolder.cpo.setTag(watcherCpo);

                CellTextWatcher watcherLeads = new CellTextWatcher(viewHolder.leads);
                viewHolder.leads.addTextChangedListener(watcherLeads);
                viewHolder.leads.setTag(watcherLeads);
            }

            convertView.setTag(viewHolder);
        } else {
            // Recycled row: the holder and watchers already exist and only need rebinding below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A day outside the name array leaves whatever label the recycled view last showed.
        if (item.getDay() < UIUtils.DAY_NAMES_ARRAY.length) {
            viewHolder.day.setText(UIUtils.DAY_NAMES_ARRAY[item.getDay()]);
        }

        // Rebinding must come before the setText calls below. setText fires afterTextChanged, and
        // binding first makes that callback parse this row's values back into this row's report.
        // Bound afterwards, the watcher would still hold the previous row's report and would write
        // this row's numbers into it.
        if (editable) {
            ((CellTextWatcher) viewHolder.goal.getTag()).setItem(item);
            ((CellTextWatcher) viewHolder.scheduled.getTag()).setItem(item);
            ((CellTextWatcher) viewHolder.done.getTag()).setItem(item);
            ((CellTextWatcher) viewHolder.sales.getTag()).setItem(item);
            ((CellTextWatcher) viewHolder.cpo.getTag()).setItem(item);
            ((CellTextWatcher) viewHolder.leads.getTag()).setItem(item);
        }

        // Edit cells show 0 as empty text. The watcher turns "" into 0 through
        // NumberFormatException, and since the stored value is already 0 the report is not
        // flagged. Any other value parses back to itself, so binding alone never marks a row
        // changed.
        if (getEditable()) {
            viewHolder.goal.setText(item.getGoal() == 0 ? "" : String.valueOf(item.getGoal()));
            viewHolder.scheduled.setText(item.getDemosScheduled() == 0 ? "" : String.valueOf(item.getDemosScheduled()));
            viewHolder.done.setText(item.getDemosCompleted() == 0 ? "" : String.valueOf(item.getDemosCompleted()));
            viewHolder.sales.setText(item.getSales() == 0 ? "" : String.valueOf(item.getSales()));
            viewHolder.cpo.setText(item.getCpoReported() == 0 ? "" : String.valueOf(item.getCpoReported()));
            viewHolder.leads.setText(item.getLeads() == 0 ? "" : String.valueOf(item.getLeads()));
        } else {
            // Read-only figures use US grouping; for example, 12345 sales shows "12,345" and a CPO
            // of 1500 shows "$1,500".
            viewHolder.goal.setText(String.format(Locale.US, "%,d", item.getGoal()));
            viewHolder.scheduled.setText(String.format(Locale.US, "%,d", item.getDemosScheduled()));
            viewHolder.done.setText(String.format(Locale.US, "%,d", item.getDemosCompleted()));
            viewHolder.sales.setText(String.format(Locale.US, "%,d", item.getSales()));
            viewHolder.cpo.setText(String.format(Locale.US, "$%,d", item.getCpoReported()));
            viewHolder.leads.setText(String.format(Locale.US, "%,d", item.getLeads()));

            viewHolder.scheduled.setBackgroundResource(R.drawable.btn_calendar);
            // Tapping the scheduled count passes this row's day to the listener. With nothing
            // scheduled the cell is disabled, so a listener left over on a recycled view delivers
            // no clicks.
            if (item.getDemosScheduled() > 0) {
                viewHolder.scheduled.setEnabled(true);
                viewHolder.scheduled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSchedClickListener != null) {
                            onSchedClickListener.onSchedClick(item.getDay());
                        }
                    }
                });
            } else {
                viewHolder.scheduled.setEnabled(false);
            }
        }

        // Office view hides the remaining-demo count. Otherwise it shows goal minus scheduled plus
        // cancelled, e.g. goal 10, scheduled 7 and cancelled 2 show "5"; the result can go
        // negative.
        if (isOfficeView) {
            viewHolder.shortView.setVisibility(View.GONE);
        } else {
            viewHolder.shortView.setVisibility(View.VISIBLE);
            viewHolder.shortView.setText(String.format(Locale.US, "%,d",
                    item.getGoal() - item.getDemosScheduled() + item.getDemosCancelled()));
        }

        return convertView;
    }

    /**
     * Keeps the given list itself and does not notify, since these reports are never drawn.
     */
    public void setPdiItems(ArrayList<CollatedPdiActivityReport> pdiItems) {
        this.pdiItems = pdiItems;
    }

    /**
     * Does a linear scan and returns the first report for the day, or null if none matches,
     * including after clear().
     */
    public CollatedPdiActivityReport getPdiItemByDay(int day) {
        for (CollatedPdiActivityReport it : pdiItems) {
            if (it.getDay() == day) {
                return it;
            }
        }

        return null;
    }

    public void setOnSchedClickListener(OnSchedClickListener l) {
        this.onSchedClickListener = l;
    }

    public static interface OnSchedClickListener {
        void onSchedClick(int day);
    }

    /**
     * Writes edits from one cell back into the report last bound by getView; the TextView's id
     * picks which field changes.
     */
    private class CellTextWatcher implements TextWatcher {
        CollatedActivityReport item;
        TextView view;

        public CellTextWatcher(TextView view) {
            this.view = view;
        }

        public void setItem(CollatedActivityReport item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text set before any setItem call has no report to update.
            if (item == null) {
                return;
            }

            // Each case follows the goal case's rule; an id other than the six cells matches no
            // case, so nothing is written.
            switch (view.getId()) {
                case R.id.goal: {
                    try {
                        // Text that does not parse, including an empty cell, stores 0 and marks
                        // the report changed unless it was 0. A parsed value marks it changed only when it
                        // differs from the stored one. Nothing here clears the flag.
                        int newGoal = Integer.valueOf(s.toString());

                        if (item.getGoal() != newGoal) {
                            item.setChanged(true);
                        }

                        item.setGoal(newGoal);
                    } catch (NumberFormatException e) {
                        if (item.getGoal() != 0) item.setChanged(true);
                        item.setGoal(0);
                    }
                }

                break;
                case R.id.scheduled: {
                    try {
                        // For example, "12" over a stored 12 stores 12 without flagging the
                        // report, while "" over 12 stores 0 and flags it.
                        int newScheduled = Integer.valueOf(s.toString());

                        if (item.getDemosScheduled() != newScheduled) {
                            item.setChanged(true);
                        }

                        item.setDemosScheduled(newScheduled);
                    } catch (NumberFormatException e) {
                        if (item.getDemosScheduled() != 0) item.setChanged(true);
                        item.setDemosScheduled(0);
                    }
                }

                break;
                case R.id.done: {
                    try {
                        int newCompleted = Integer.valueOf(s.toString());

                        if (item.getDemosCompleted() != newCompleted) {
                            item.setChanged(true);
                        }

                        item.setDemosCompleted(newCompleted);
                    } catch (NumberFormatException e) {
                        if (item.getDemosCompleted() != 0) item.setChanged(true);
                        item.setDemosCompleted(0);
                    }
                }

                break;
                case R.id.sales: {
                    try {
                        int newSales = Integer.valueOf(s.toString());

                        if (item.getSales() != newSales) {
                            item.setChanged(true);
                        }

                        item.setSales(newSales);
                    } catch (NumberFormatException e) {
                        if (item.getSales() != 0) item.setChanged(true);
                        item.setSales(0);
                    }
                }

                break;
                case R.id.cpo: {
                    try {
                        int newCpo = Integer.valueOf(s.toString());

                        if (item.getCpoReported() != newCpo) {
                            item.setChanged(true);
                        }

                        item.setCpoReported(newCpo);
                    } catch (NumberFormatException e) {
                        if (item.getCpoReported() != 0) item.setChanged(true);
                        item.setCpoReported(0);
                    }
                }

                break;
                case R.id.leads: {
                    try {
                        int newLeads = Integer.valueOf(s.toString());

                        if (item.getLeads() != newLeads) {
                            item.setChanged(true);
                        }

                        item.setLeads(newLeads);
                    } catch (NumberFormatException e) {
                        if (item.getLeads() != 0) item.setChanged(true);
                        item.setLeads(0);
                    }
                }

                break;
            }
        }
    }

    /**
     * Caches the eight lookups per row so recycled rows skip findViewById; in edit mode the six
     * numeric views also carry their watchers as tags.
     */
    class ViewHolder {
        TextView cpo;
        TextView day;
        TextView done;
        TextView goal;
        TextView leads;
        TextView sales;
        TextView scheduled;
        TextView shortView;
    }
}

/*
 * Backs a list of leads. Each row shows the lead's name and either its scheduled call-back date
 * and time or, when none is set, the date and time of its last call. setData replaces the leads
 * and a parallel list of last-call strings on the UI thread. getView reads both lists at the same
 * position, so they must have the same length and order. The strings hold decimal milliseconds,
 * and the value noCall leaves the last-called fields blank.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Lead;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LeadAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Fields
     */
    public static final String TYPE_HEADER_STRING = "header";

    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<Lead> leadsList = new ArrayList<>();
    /**
     * One entry per lead at the same index: a millisecond string, or noCall when the lead has
     * never been called.
     */
    private ArrayList<String> callList=new ArrayList<>();

    /**
     * Row type for a real lead; getItemViewType returns -1 when getItem finds nothing at the
     * position.
     */
    private static final int TYPE_ITEM = 1;

    private Calendar calendar=Calendar.getInstance();
    /**
     * Month/day with no year, and 12-hour time in the format below. Both use the shared calendar
     * in the device's default zone.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd", Locale.US);
    private SimpleDateFormat timeFormat=new SimpleDateFormat("hh:mm a", Locale.US);


    static class ViewHolder {
        TextView name;
        TextView callBackDate;
        TextView callBackTime;
        TextView lastCalledDate;
        TextView lastCalledTime;
        ImageView imgArrow;
    }

    public LeadAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {

        return leadsList.size();
    }

    @Override
    public Lead getItem(int position) {
        // A position at or past the end gives null instead of throwing; a negative position still
        // throws.
        return leadsList.size()>position?leadsList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        Lead item = getItem(position);
        return (item != null)
                ? TYPE_ITEM : -1;
    }

    /**populate data in list*/
    public void setData(final ArrayList<Lead> leads, final ArrayList<String> callList) {
        // Both lists are swapped together on the UI thread, so getView never sees a new lead list
        // paired with an old call list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leadsList = leads;
                LeadAdapter.this.callList=callList;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both lists are indexed before the row type is checked, so a position past the end of
        // either list throws here.
        Lead listItem = leadsList.get(position);
        String strCallDate=callList.get(position);

        int rowType = getItemViewType(position);

        ViewHolder holder;

        // A holder is filled only for TYPE_ITEM; the -1 branch returns a fresh, untagged
        // empty_view right away.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_lead, null);
                    holder.name = (TextView) convertView.findViewById(R.id.leadName);
                    holder.callBackDate = (TextView) convertView.findViewById(R.id.callBackDate);
                    holder.callBackTime = (TextView) convertView.findViewById(R.id.callBackTime);
                    holder.lastCalledDate = (TextView) convertView.findViewById(R.id.lastCalledDate);
                    holder.lastCalledTime = (TextView) convertView.findViewById(R.id.lastCalledTime);
                    break;


                case -1:
                    return inflater.inflate(R.layout.empty_view, null);

            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case TYPE_ITEM:

                holder.name.setText(listItem.getName());
                String strDateTime=listItem.getCallBackDate();
                // A call-back date counts only when it is non-empty and all digits; otherwise the
                // row falls back to the last-call columns.
                if(!TextUtils.isEmpty(strDateTime) && TextUtils.isDigitsOnly(strDateTime)){

                    calendar.setTimeInMillis(Long.valueOf(strDateTime));

                    // GONE, not INVISIBLE, so only one date/time pair takes space in the row.
                    holder.callBackDate.setVisibility(View.VISIBLE);
                    holder.callBackTime.setVisibility(View.VISIBLE);
                    holder.lastCalledDate.setVisibility(View.GONE);
                    holder.lastCalledTime.setVisibility(View.GONE);
                    holder.callBackDate.setText(dateFormat.format(calendar.getTime()));
                    holder.callBackTime.setText(timeFormat.format(calendar.getTime()));

                }else{
                    holder.callBackDate.setVisibility(View.GONE);
                    holder.callBackTime.setVisibility(View.GONE);
                    holder.lastCalledDate.setVisibility(View.VISIBLE);
                    holder.lastCalledTime.setVisibility(View.VISIBLE);
                    // Any value other than noCall must be a decimal millisecond string, or
                    // Long.valueOf throws.
                    if(!strCallDate.equals("noCall")){
                    calendar.setTimeInMillis(Long.valueOf(strCallDate));
                    holder.lastCalledDate.setText(dateFormat.format(calendar.getTime()));
                    holder.lastCalledTime.setText(timeFormat.format(calendar.getTime()));

                    }else{
                        holder.lastCalledDate.setText("");
                        holder.lastCalledTime.setText("");
                    }


                }

                break;


        }
        return convertView;
    }
}

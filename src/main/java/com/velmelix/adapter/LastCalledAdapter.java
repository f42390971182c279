/*
 * Lists a lead's calls in the order they are added, each row showing a date, a time and a
 * resolution label. getView splits a numeric call date into the two fields through one shared
 * Calendar and two US-locale formats. getResolutionText maps the four known resolution names to
 * string resources and passes any other value through.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Call history rows of a lead: the date and time of each call and how it went. Call dates are
 * epoch milliseconds in a string; anything else is shown as it is.
 */
public class LastCalledAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Call> calls = new ArrayList<Call>();

    /**
     * Shared by every row. getView sets its time before each read, so no row sees another row's
     * value, and it works in the device's default time zone.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    public LastCalledAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void add(Call call) {
        calls.add(call);
        notifyDataSetChanged();
    }

    public void clear() {
        calls.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Call getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_last_called, parent, false);
        }
        Call call = calls.get(position);
        TextView date = (TextView) convertView.findViewById(R.id.txtCallDate);
        TextView time = (TextView) convertView.findViewById(R.id.txtCallTime);
        String callDate = call.getCallDate();
        // The empty check comes first because isDigitsOnly returns true for an empty string, which
        // would then reach the parse.
        if (!TextUtils.isEmpty(callDate) && TextUtils.isDigitsOnly(callDate)) {
            calendar.setTimeInMillis(Long.valueOf(callDate));
            date.setText(dateFormat.format(calendar.getTime()));
            time.setText(timeFormat.format(calendar.getTime()).toLowerCase(Locale.US));
        } else {
            date.setText(callDate);
            time.setText("");
        }
        ((TextView) convertView.findViewById(R.id.txtCallResolution)).setText(getResolutionText(call.getResolution()));
        return convertView;
    }

    /**
     * Compares against each enum constant's string form, case-sensitively. An unknown value, or
     * one with different capitalisation, is shown unchanged.
     */
    private String getResolutionText(String resolution) {
        if (Call.CallResolution.Scheduled.toString().equals(resolution)) {
            return inflater.getContext().getString(R.string.last_called_resolution_scheduled);
        } else if (Call.CallResolution.CallBack.toString().equals(resolution)) {
            return inflater.getContext().getString(R.string.last_called_resolution_call_back);
        } else if (Call.CallResolution.NotHome.toString().equals(resolution)) {
            return inflater.getContext().getString(R.string.last_called_resolution_not_home);
        } else if (Call.CallResolution.NotInterested.toString().equals(resolution)) {
            return inflater.getContext().getString(R.string.last_called_resolution_not_interested);
        }
        return resolution;
    }
}

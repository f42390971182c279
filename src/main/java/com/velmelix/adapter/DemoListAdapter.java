/*
 * Builds a sectioned demo list from one flat list, where String entries are day headers and Demo
 * entries are rows, kept in the order add was called. getItemViewType and isEnabled both test the
 * entry with instanceof Demo. That gives headers their own recycled layout and makes them
 * untappable, and getView then picks the layout by that type. Each add or clear refreshes the list
 * at once, so adding a day's rows triggers one refresh per entry.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The demo list: day headers (Strings) mixed with demos, in the order they were added. A demo row
 * shows the customer, the start time, the demo type and whether it is checked in.
 */
public class DemoListAdapter extends BaseAdapter {

    /**
     * The two type values must stay within 0 to getViewTypeCount()-1, because the list uses them
     * to index its pools of recycled views.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DEMO = 1;

    private final ArrayList<Object> items = new ArrayList<Object>();
    private final LayoutInflater inflater;
    /**
     * 12-hour US time in the device's default time zone, lowercased in getView: a start at 14:30
     * reads "02:30 pm".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    public DemoListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(String header) {
        items.add(header);
        notifyDataSetChanged();
    }

    public void add(Demo demo) {
        items.add(demo);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        return getItem(position) instanceof Demo ? VIEW_TYPE_DEMO : VIEW_TYPE_HEADER;
    }

    /** Headers are not tappable. */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof Demo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView comes from the pool for the same view type, so a recycled header view is
        // only reused for another header and the cast to TextView holds.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_demo_list_header, parent, false);
            }
            ((TextView) convertView).setText((String) getItem(position));
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_demo_list, parent, false);
        }
        Demo demo = (Demo) getItem(position);

        ((TextView) convertView.findViewById(R.id.txtDemoName)).setText(demo.getAttachedName());
        ((TextView) convertView.findViewById(R.id.txtDemoStart)).setText(
                timeFormat.format(Long.valueOf(demo.getStartTime())).toLowerCase(Locale.US));
        // Any non-empty check-in value counts as checked in. The visibility is set both ways on
        // each bind so a recycled row does not keep an old badge.
        convertView.findViewById(R.id.txtCheckedIn).setVisibility(
                TextUtils.isEmpty(demo.getCheckInAt()) ? View.GONE : View.VISIBLE);

        ImageView type = (ImageView) convertView.findViewById(R.id.imgDemoType);
        // Types are compared as the enum's string form. Online demo and service call get their own
        // icons, and any other value, including null, gets the home icon.
        if (Demo.DemoType.online_demo.toString().equals(demo.getDemoType())) {
            type.setImageResource(R.drawable.ic_demo_webdemo);
        } else if (Demo.DemoType.service_call.toString().equals(demo.getDemoType())) {
            type.setImageResource(R.drawable.ic_demo_servicecall);
        } else {
            type.setImageResource(R.drawable.ic_demo_home);
        }
        return convertView;
    }
}

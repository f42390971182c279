/*
 * Binds a list of demos to rows showing name, start time, sale result and QPR state. setItems
 * adopts the caller's list and refreshes. getView recycles rows through a ViewHolder and resets
 * every field on each bind, QPR colour included, so recycled rows carry nothing over.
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
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The week's past demos of the QPR report: lead name, start in office time, result and the
 * demo's QPR state (qualified, NQ or no QPR).
 */
public class PastDemosAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<Demo> items = new ArrayList<Demo>();
    private SimpleDateFormat timeFormat = VectorApplication.getInstance()
            .getDateFormatInOfficeTime("MM/dd/yyyy hh:mm a", Locale.US);

    public PastDemosAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list is shown as given, not copied.
     */
    public void setItems(ArrayList<Demo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Demo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_past_demo, null);
            holder = new ViewHolder();
            // The demo name goes into the layout's value view and the start time into its key
            // view.
            holder.name = (TextView) convertView.findViewById(R.id.value);
            holder.date = (TextView) convertView.findViewById(R.id.key);
            holder.result = (TextView) convertView.findViewById(R.id.txtSaleResult);
            holder.qpr = (TextView) convertView.findViewById(R.id.txtQprState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Demo demo = getItem(position);
        holder.name.setText(demo.getAttachedName());
        String start = demo.getStartTime();
        // A missing or non-numeric start leaves the date blank instead of being parsed.
        holder.date.setText(!TextUtils.isEmpty(start) && TextUtils.isDigitsOnly(start)
                ? timeFormat.format(new Date(Long.parseLong(start))).toLowerCase(Locale.US) : "");
        if (demo.isSale()) {
            // A sale with no reported CPO shows "$0" after the sale label. A CPO of 1250 shows
            // "$1,250".
            int cpo = demo.getReportedCPO() == null ? 0 : demo.getReportedCPO();
            holder.result.setText(activity.getString(R.string.sale) + " " + String.format(Locale.US, "$%,d", cpo));
        } else {
            holder.result.setText(R.string.no_sale);
        }
        // Qualified is tested first, so a demo that reports both states shows as qualified. A demo
        // with neither gets the grey no-QPR state.
        if (demo.isQualified()) {
            holder.qpr.setText(R.string.qpr_state_qualified);
            holder.qpr.setTextColor(activity.getResources().getColor(R.color.green));
        } else if (demo.isNotQualified()) {
            holder.qpr.setText(R.string.qpr_state_nq);
            holder.qpr.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            holder.qpr.setText(R.string.qpr_state_no_qpr);
            holder.qpr.setTextColor(activity.getResources().getColor(R.color.grey2));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView date;
        TextView result;
        TextView qpr;
    }
}

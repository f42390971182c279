/*
 * Shows a read-only list of Item rows, each bound to one shared layout that holds a header part
 * and a label/value part. getView shows one part and hides the other according to Item.isHeader.
 * isEnabled returns false for every position, so no row reacts to taps. Items are appended one at
 * a time, and each add refreshes the list.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.aeva.R;

import java.util.ArrayList;

/**
 * Read-only rows of the rep's info: section headers (value "header", with an optional icon) and
 * label/value rows. A row with an empty label shows its value alone.
 */
public class RepInfoAdapter extends BaseAdapter {

    private static final String HEADER = "header";

    private LayoutInflater inflater;
    private ArrayList<Item> items = new ArrayList<Item>();

    public RepInfoAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void add(Item item) {
        items.add(item);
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
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_rep_info, parent, false);
        }
        Item item = items.get(position);
        boolean header = item.isHeader();
        // Both parts are set on every bind, since a recycled view may come from the other kind of
        // row.
        convertView.findViewById(R.id.headerLayout).setVisibility(header ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.rowLayout).setVisibility(header ? View.GONE : View.VISIBLE);

        if (header) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.headerIcon);
            // The icon shows only for a non-zero iconId. With 0 the view keeps its old image but
            // stays hidden.
            icon.setVisibility(item.iconId != 0 ? View.VISIBLE : View.GONE);
            if (item.iconId != 0) {
                icon.setImageResource(item.iconId);
            }
            ((TextView) convertView.findViewById(R.id.headerTitle)).setText(item.title);
        } else {
            TextView label = (TextView) convertView.findViewById(R.id.rowLabel);
            // An empty or null title hides the label so the value stands alone. The text is still
            // set so a recycled label is overwritten.
            label.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
            label.setText(item.title);
            ((TextView) convertView.findViewById(R.id.rowValue)).setText(item.value);
        }
        return convertView;
    }

    /**
     * A non-static inner class, so items are created through an adapter instance, as adapter.new
     * Item(...).
     */
    public class Item {
        private int iconId;
        private String title;
        private String value;

        /**
         * @param iconId drawable of a section header, 0 for none
         * @param value "header" makes the item a section header titled by title
         */
        public Item(int iconId, String title, String value) {
            this.iconId = iconId;
            this.title = title;
            this.value = value;
        }

        /**
         * Only the exact, case-sensitive value "header" makes a header. A null value makes a plain
         * row.
         */
        boolean isHeader() {
            return HEADER.equals(value);
        }
    }
}

/*
 * Feeds the sliding menu list from a list of SlidingMenuItem objects, one row per item in list
 * order. getView reuses rows through a ViewHolder and shows a named item with its text, a grey
 * divider and, when it has an image, an icon carrying its new-items count; an item with no name
 * becomes a bare blue divider. setData swaps the whole list on the UI thread and asks the list to
 * redraw.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.SlidingMenuItem;
import com.velmelix.view.IconWithNewItemsView;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<SlidingMenuItem> menuItems;
    private LayoutInflater inflater;
    private boolean isEditMode = false;

    public SlidingMenuAdapter(Activity activity,
            ArrayList<SlidingMenuItem> menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public SlidingMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    /**
     * Linear scan by the item's own id, not its position; returns the first match, or null when no
     * item has that id.
     */
    public SlidingMenuItem getItemById(int itemId) {
        for (SlidingMenuItem slidingMenuItem : menuItems) {
            if (slidingMenuItem.getItemId() == itemId) {
                return slidingMenuItem;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes if its place in the list
        // changes after setData.
        return position;
    }

    public static class ViewHolder {
        IconWithNewItemsView icon;
        TextView name;
        TextView newItemsCount;
        View divider;
        LinearLayout contentLayout;
    }

    /**
     * Callable from any thread: the swap and notifyDataSetChanged are posted together to the
     * activity's UI thread. Until the Runnable runs, getCount and getView keep using the old list.
     */
    public void setData(final ArrayList<SlidingMenuItem> menuItems) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SlidingMenuAdapter.this.menuItems = menuItems;
                notifyDataSetChanged();
            }
        });
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item_row, parent,
                    false);
            holder = new ViewHolder();

            holder.icon = (IconWithNewItemsView) convertView
                    .findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.contentLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SlidingMenuItem item = menuItems.get(position);
        // An empty or null name marks a separator row: its content is hidden and only the blue
        // divider remains.
        if (!TextUtils.isEmpty(item.getName())) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());
            holder.divider
                    .setBackgroundResource(R.drawable.divider_grey);
            // An image resource id of zero means no icon, and the icon is set to GONE so a
            // recycled row does not keep showing the previous item's icon.
            if (item.getImageResId() != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setIcon(item.getImageResId());
                holder.icon.setItemsCount(item.getNewItemsCount());
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.divider
                    .setBackgroundResource(R.drawable.divider_blue);
        }
        return convertView;
    }
}

/*
 * Shows a manager's reps, one row per ManagerRepView, with the photo and name from its profile and
 * the figures from its collated report. setData takes the caller's list by reference and
 * refreshes, so changes the caller later makes to that list show on the next refresh. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per rep of the demo short list: photo, name, demos scheduled over goal and the demos
 * still short. The rows keep the order they are given in.
 */
public class DemoShortListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private ArrayList<ManagerRepView> items = new ArrayList<ManagerRepView>();

    public DemoShortListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public void setData(ArrayList<ManagerRepView> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ManagerRepView getItem(int position) {
        return items.get(position);
    }

    /**
     * The fragment looks rows up by id, so the id is the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored as its tag, so a recycled row skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_demo_short, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.profilePhoto);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.goal = (TextView) convertView.findViewById(R.id.txtGoals);
            holder.demosShort = (TextView) convertView.findViewById(R.id.txtDemosShort);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ManagerRepView item = getItem(position);
        CollatedActivityReport report = item.getCollatedReport();
        // Requests the small variant of the profile photo into the row's ImageView and passes the
        // generic-photo drawable along with it.
        imageLoader.DisplayImage(item.getProfile().getPhotoS3Uri(), holder.photo, ImageLoader.SMALL_IMAGE_VAR, R.drawable.ic_frame_genericphoto);
        holder.name.setText(item.getProfile().getFullName());
        // Scheduled over goal, as in the PDI list: 4 scheduled against 12 reads "4/12".
        holder.goal.setText(String.format(Locale.US, "%,d/%,d", report.getDemosScheduled(), report.getGoal()));
        // The demos-short count is grouped the same way: 1500 reads "1,500".
        holder.demosShort.setText(String.format(Locale.US, "%,d", item.getDemoShort()));
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView goal;
        TextView demosShort;
    }
}

/*
 * Backs a list of today's demos, one row per Demo, optionally split into hour groups. setDemos
 * swaps in a list and redraws; getView then binds start time, rep name, rating bar and demo-type
 * icon and text. processViewByTypes decides whether a row shows an hour header or a grey divider.
 * That decision comes from getItemViewType, which compares a demo's hour with the previous demo's
 * hour. Headers therefore appear once per hour only when the list is sorted by start time.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DemosTodayAdapter extends BaseAdapter {

    ////////////////////////////////////////////////////
    // > Fields ////////////////////////////////////////
    ////////////////////////////////////////////////////
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Values returned by getItemViewType; ListView requires them to lie in 0..VIEW_TYPE_COUNT-1
     * because it keeps one recycled-view pool per type.
     */
    private static final int VIEW_TYPE_GROUP_START = 0;
    private static final int VIEW_TYPE_GROUP_CONT = 1;

    /**
     * Starts empty so getCount is 0 before setDemos is called; setDemos then points this field at
     * the caller's list itself.
     */
    private List<Demo> demos = new ArrayList<>();

    /**
     * Pattern hh:mm a with Locale.US gives 12-hour text such as 02:30 PM, which getView lowercases
     * to 02:30 pm.
     */
    private SimpleDateFormat timeFormat =
            VectorApplication.getInstance().getDateFormatInOfficeTime("hh:mm a", Locale.US);

    /**
     * Minutes are fixed to 00, so a 9:40 demo gets the header 09:00 AM. isNewGroup also uses this
     * formatter's time zone, so the header text and the grouping agree on which hour a demo falls
     * in.
     */
    private SimpleDateFormat timeHeaderFormat= VectorApplication.getInstance().getDateFormatInOfficeTime("hh:00 a", Locale.US);

    private final LayoutInflater inflater;

    ////////////////////////////////////////////////////
    // > Constructor ///////////////////////////////////
    ////////////////////////////////////////////////////

    /** Flag to show hour headers */
    private boolean isHeadersEnabled = true;


    /**
     * Only an inflater is taken from the context; the context itself is not kept.
     */
    public DemosTodayAdapter(Context context) {
        super();

        inflater = LayoutInflater.from(context);
    }

    ////////////////////////////////////////////////////
    // > Public Methods ////////////////////////////////
    ////////////////////////////////////////////////////

    /**
     * It assign list of demos to adapter
     * @param  listDemos - list of demos
     */
    public void setDemos(List<Demo> listDemos) {
        // Stores the reference as given; a null list makes getCount throw on the next layout pass.
        demos = listDemos;
        // Makes the ListView call getCount again and rebind visible rows, which also recomputes
        // every group header.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle group-start rows and continuation rows in separate
        // pools, although both inflate the same layout.
        return VIEW_TYPE_COUNT;
    }

    ////////////////////////////////////////////////////
    // > GetView ///////////////////////////////////////
    ////////////////////////////////////////////////////
    @Override
    public int getItemViewType(int position) {
        // Position 0 always starts a group, which also keeps isNewGroup from reading position -1.
        // For example, demos at 9:10, 9:50 and 10:05 give types 0, 1, 0.
        return position == 0 || isNewGroup(position) ? VIEW_TYPE_GROUP_START : VIEW_TYPE_GROUP_CONT;
    }

    // a new group starts when the hour of day differs from the previous demo
    private boolean isNewGroup(int position) {

        // Only HOUR_OF_DAY in the office time zone is compared, so demos at 9:10 and 9:50 share a
        // group. Position must be 1 or more, and both start times must be decimal millisecond
        // strings, or parseLong throws.
        boolean result = false;

        Demo prevDemo = getItem(position - 1);
        Demo demo = getItem(position);

        // HOUR_OF_DAY runs 0-23, so 9 AM and 9 PM fall in different groups. However, 9 AM on two
        // different days would share one group if the two demos were adjacent.
        Calendar prevDemoCal = Calendar.getInstance(timeHeaderFormat.getTimeZone());
        prevDemoCal.setTimeInMillis(Long.parseLong(prevDemo.getStartTime()));

        Calendar curDemoCal = Calendar.getInstance(timeHeaderFormat.getTimeZone());
        curDemoCal.setTimeInMillis(Long.parseLong(demo.getStartTime()));

        int prevHour = prevDemoCal.get(Calendar.HOUR_OF_DAY);
        int hour = curDemoCal.get(Calendar.HOUR_OF_DAY);

        if (hour != prevHour) result = true;

        return result;
    }

    @Override
    public int getCount() {
        return demos.size();
    }

    @Override
    public Demo getItem(int position) {
        // Throws IndexOutOfBoundsException outside 0..getCount()-1.
        return demos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across setDemos calls.
        return position;
    }

    /**
     * It displays demos list
     * @param  position - position of the demo in the list
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // Inflated without a parent, so the root layout params in the XML are ignored. The
            // holder built below caches child lookups, so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.item_demos_today, null);

            viewHolder = new ViewHolder();
            viewHolder.txtDemoStart   = (TextView)  convertView.findViewById(R.id.txtDemoStart);
            viewHolder.imgDemoStatus  = (ImageView) convertView.findViewById(R.id.imgDemoStatus);
            viewHolder.txtRepName     = (TextView)  convertView.findViewById(R.id.txtRepName);
            viewHolder.ratingBar      = (RatingBar) convertView.findViewById(R.id.ratingBar);
            viewHolder.demoTypeText   = (TextView)  convertView.findViewById(R.id.demoTypeText);
            viewHolder.header         =             convertView.findViewById(R.id.header);
            viewHolder.txtHeaderDemoStart = (TextView)convertView.findViewById(R.id.txtHeaderDemoStart);
            viewHolder.greyDivider    =             convertView.findViewById(R.id.greyDivider);

            convertView.setTag(viewHolder);
        }
        else {
             viewHolder = (ViewHolder)convertView.getTag();
        }

        // ↓↓↓ Main Apply Data to Views ↓↓↓
        // ---------------------------------

        Demo demo = getItem(position);

        // The start time must be a decimal millisecond string; anything else throws
        // NumberFormatException here.
        long startTimeInMills = Long.valueOf(demo.getStartTime());

        // demo starts time
        viewHolder.txtDemoStart.setText(timeFormat.format(startTimeInMills).toLowerCase());

        // rep name
        viewHolder.txtRepName.setText(demo.getAttachedName());

        // demo rating
        viewHolder.ratingBar.setVisibility(View.GONE);
        // A ranking of 1 to 5 shows that many stars, all filled. Any other value, including 0 or a
        // negative number, still shows the bar but with zero stars.
        switch (demo.getQualifiedRanking()) {
            case 1:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(1);
                viewHolder.ratingBar.setRating(1);
                break;

            case 2:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(2);
                viewHolder.ratingBar.setRating(2);
                break;

            case 3:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(3);
                viewHolder.ratingBar.setRating(3);
                break;

            case 4:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(4);
                viewHolder.ratingBar.setRating(4);
                break;

            case 5:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(5);
                viewHolder.ratingBar.setRating(5);
                break;

            default:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setNumStars(0);
                viewHolder.ratingBar.setRating(0);
                break;
        }

        // demo status
        setStatusImg(viewHolder, demo.getDemoType());

        // header and divider visibility
        processViewByTypes(position, viewHolder, startTimeInMills);

        // ---------------------------------
        // ↑↑↑ Main Apply Data to Views ↑↑↑

        return convertView;
    }

    /**
     *  Checking will be shown headers or not, based on
     *  the boolean flag <code>isHeadersEnabled</code>.
     *
     *  @param position - position of the demo in the list
     *  @param viewHolder - holder with the row views
     *  @param startTimeInMills - that's time for header
     * */
    private void processViewByTypes(int position, ViewHolder viewHolder, long startTimeInMills) {
        // showing headers
        if (isHeadersEnabled) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_GROUP_START:
                    viewHolder.header.setVisibility(View.VISIBLE);
                    // The header shows the current demo's start time floored to the hour; for
                    // example, a demo at 10:05 AM gets the header 10:00 AM.
                    viewHolder.txtHeaderDemoStart.setText(timeHeaderFormat.format(startTimeInMills));
                    break;

                case VIEW_TYPE_GROUP_CONT:
                    viewHolder.header.setVisibility(View.GONE);
                    viewHolder.greyDivider.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Not showing headers
        else {
            // Without headers, the first row drops its divider so no line sits above the first
            // item; every other row shows one.
            if (position == 0) {
                viewHolder.greyDivider.setVisibility(View.GONE);
            } else {
                viewHolder.greyDivider.setVisibility(View.VISIBLE);
            }
            viewHolder.header.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the type string with the enum constant names. A type that matches none leaves the
     * icon and text as the recycled row had them, and a null type throws.
     */
    private void setStatusImg(ViewHolder holder, String demoType){
        if (demoType.equals(Demo.DemoType.demo.toString())) {
            holder.imgDemoStatus.setImageResource(R.drawable.ic_demo_home);
            holder.demoTypeText.setText(R.string.demo_type_demo);
        }
        else if (demoType.equals(Demo.DemoType.online_demo.toString())) {
            holder.imgDemoStatus.setImageResource(R.drawable.ic_demo_webdemo);
            holder.demoTypeText.setText(R.string.demo_type_web_demo);
        }
        else if (demoType.equals(Demo.DemoType.service_call.toString())) {
            holder.imgDemoStatus.setImageResource(R.drawable.ic_demo_servicecall);
            holder.demoTypeText.setText(R.string.demo_type_service_call);
        }
    }

    ////////////////////////////////////////////////////
    // > Helper Classes ////////////////////////////////
    ////////////////////////////////////////////////////

    class ViewHolder {
        /**
         * Child views of one row, looked up once per inflated view and kept as that view's tag.
         */
        TextView txtDemoStart;
        ImageView imgDemoStatus;
        TextView txtRepName;
        RatingBar ratingBar;
        TextView demoTypeText;
        View header;
        TextView txtHeaderDemoStart;
        View greyDivider;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their current headers
     * until they are rebound.
     */
    public void setHeadersEnabled(boolean isEnabled)
    {
        isHeadersEnabled = isEnabled;
    }
}

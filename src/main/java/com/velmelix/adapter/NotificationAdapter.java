/*
 * Feeds a ListView from one mixed list in which String entries become date header rows and
 * Notification entries become notification rows, told apart by runtime type. getView inflates one
 * of two layouts per type, caches its child views in a ViewHolder stored as the row's tag, and
 * rebinds the data on every call, including for recycled rows. The role passed at construction
 * decides whether the checkbox and the sender name show. One shared click listener receives clicks
 * from both the delete button and the checkbox, each carrying its Notification as the view tag.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Notification;
import com.velmelix.db.entity.Profile;
import com.velmelix.view.CheckableRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Twelve-hour clock with AM/PM marker in US locale, so a time of 14:05 renders as "02:05 PM".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Entries must be either a String (header) or a Notification; any other type is classed as an
     * item and fails the Notification cast in getView.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private final String role;
    private final View.OnClickListener listener;
    private final int blueColor;
    private LayoutInflater inflater;

    public NotificationAdapter(Context context, String role, View.OnClickListener listener) {
        this.role = role;
        this.listener = listener;
        blueColor = context.getResources().getColor(R.color.blue);
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so ids do not follow a notification when setData reorders
        // or replaces the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE constants so the ListView keeps separate recycle pools and
        // only hands back a convertView of the same type as the position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    public void setData(ArrayList<Object> items) {
        // Stores the caller's list itself, not a copy, so later changes to that list appear after
        // the next notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (itemType) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.list_item_notification_date_header, null);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    break;
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_notification, null);
                    holder.listItem = (LinearLayout) convertView.findViewById(R.id.listItem);
                    holder.contentLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.contentLayout);
                    holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
                    holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    holder.notificationText = (TextView) convertView.findViewById(R.id.notificationText);
                    holder.notificationTime = (TextView) convertView.findViewById(R.id.notificationTime);
                    holder.dividerBottom = convertView.findViewById(R.id.dividerBottom);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                    // Applied once at inflation; because role is final, recycled rows keep the
                    // right checkbox visibility.
                    if (!Profile.Role.ROLE_MANAGER.equals(role)) {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                    holder.divider = convertView.findViewById(R.id.divider);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (itemType) {
            case TYPE_HEADER:
                String date = (String) getItem(position);
                holder.date.setText(date);
                break;
            case TYPE_ITEM:
                Notification notification = (Notification) getItem(position);
                // Visibility is set in both branches because a recycled row may carry the previous
                // row's state.
                if (Profile.Role.ROLE_REP.equals(role) || Profile.Role.ROLE_TRAINEE.equals(role)) {
                    holder.userName.setVisibility(View.GONE);
                } else {
                    holder.userName.setVisibility(View.VISIBLE);
                    holder.userName.setText(notification.getSenderName());
                }
                // The Notification travels as the tag so the shared listener can tell which row
                // was clicked; it is reset on each bind since rows are reused.
                holder.deleteButton.setTag(notification);
                holder.deleteButton.setOnClickListener(listener);

                holder.checkBox.setTag(notification);
                holder.checkBox.setOnClickListener(listener);
                // setChecked does not fire the OnClickListener, so restoring the state here
                // triggers no callback.
                holder.checkBox.setChecked(notification.getDone());

                // The link starts after the message and one space: message "Hi" (length 2) and
                // link "here" give start 3 and end 7, spanning "here" in "Hi here".
                int startChar = notification.getMessage().length() + 1;
                int endChar = startChar + notification.getLinkText().length();
                SpannableString spanString = new SpannableString(notification.getMessage() + " " + notification.getLinkText());
                spanString.setSpan(new UnderlineSpan(), startChar, endChar, 0);
                spanString.setSpan(new ForegroundColorSpan(blueColor), startChar,
                        endChar,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.notificationText.setText(spanString);

                Calendar calendar = Calendar.getInstance();
                // The stored date-time is a string of epoch milliseconds; a non-numeric value
                // throws NumberFormatException from Long.valueOf.
                calendar.setTimeInMillis(Long.valueOf(notification.getDateTime()));
                holder.notificationTime.setText(timeFormat.format(calendar.getTime()));

                // The content layout is drawn as checked while the notification is still unread.
                holder.contentLayout.setChecked(!notification.getNotificationRead());
                break;
        }
        return convertView;
    }

    /**
     * Header rows fill only date; item rows fill every other field and leave date null.
     */
    public static class ViewHolder {
        LinearLayout listItem;
        CheckBox checkBox;
        TextView date;
        CheckableRelativeLayout contentLayout;
        ImageView deleteButton;
        TextView userName;
        TextView notificationText;
        TextView notificationTime;
        View dividerBottom;
        View divider;
    }
}

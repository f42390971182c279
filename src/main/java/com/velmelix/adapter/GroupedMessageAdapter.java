/*
 * Backs a list of messages, showing the group profile name, text, relative age and unread state
 * for each. setData hands a new list to the UI thread and redraws; getView then binds a row.
 * getView also draws a top divider above an unread first row and above each read message that
 * follows an unread one. getUnreadMessageCount scans whichever list is current at the time it is
 * called.
 */
package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Profile;
import com.velmelix.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class GroupedMessageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 until the runnable posted by setData has run.
     */
    private ArrayList<Message> messageList = new ArrayList<Message>();
    /**
     * headerPadding is the top inset given to an unread first row; blueColor is read only in the
     * constructor.
     */
    private int headerPadding, blueColor = 0;
    private Profile profile = VectorApplication.getInstance().getProfile();

    public static class ViewHolder {
        LinearLayout listItem;
        CheckableRelativeLayout contentLayout;
        ImageView replyImage;
        TextView userName;
        TextView messageText;
        TextView dateTime;
        View dividerTop;
        View dividerBottom;
    }

    public GroupedMessageAdapter(Activity activity) {
        this.activity = activity;
        blueColor = activity.getResources().getColor(R.color.blue);
        // Resolved to pixels once here, so getView does no resource lookup per row.
        headerPadding = activity.getResources().getDimensionPixelSize(R.dimen.list_item_header_margin);
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(final ArrayList<Message> messageList) {
        // The swap and the notify run on the UI thread, so setData may be called from a background
        // thread. The field changes only when the posted runnable runs, and it then holds the
        // caller's list itself.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GroupedMessageAdapter.this.messageList = messageList;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the layout's root params without
            // adding the row to the list.
            convertView = inflater.inflate(R.layout.list_item_grouped_message, parent, false);

            holder = new ViewHolder();
            holder.listItem = (LinearLayout) convertView.findViewById(R.id.listItem);
            holder.contentLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.contentLayout);
            holder.replyImage = (ImageView) convertView.findViewById(R.id.replyImage);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
            holder.messageText = (TextView) convertView.findViewById(R.id.messageText);
            holder.dividerTop = convertView.findViewById(R.id.dividerTop);
            holder.dividerBottom = convertView.findViewById(R.id.dividerBottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Message message = messageList.get(position);
        holder.userName.setText(message.getGroupProfileName());
        holder.messageText.setText(message.getMessage());

        // date time
        Calendar calendar = Calendar.getInstance();
        // The stored date time must be a decimal millisecond string. It is shown relative to now
        // in abbreviated form, so a five-minute-old message reads in minutes rather than as a
        // date.
        CharSequence dateTime = DateUtils.getRelativeTimeSpanString(Long.valueOf(message.getDateTime()), calendar.getTimeInMillis(), 0, DateUtils.FORMAT_ABBREV_RELATIVE);
        holder.dateTime.setText(dateTime);

        // listItem top padding
        if (position == 0 && !message.isMessageRead()) {
            // Padding and the divider are set in both branches because a recycled row keeps
            // whatever values its previous message left.
            holder.listItem.setPadding(0, headerPadding, 0, 0);
            holder.dividerTop.setVisibility(View.VISIBLE);
        } else {
            holder.listItem.setPadding(0, 0, 0, 0);
            holder.dividerTop.setVisibility(View.GONE);
        }

        // For rows after the first, this overrides the divider choice above: a divider shows only
        // on a read message whose predecessor is unread. For example, unread, unread, read, read
        // puts dividers on rows 0 and 2.
        if (position != 0) {
            if(message.isMessageRead() && messageList.get(position-1).isMessageRead() == false) {
                holder.dividerTop.setVisibility(View.VISIBLE);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
            }
        }

        // replies icon
        if (Profile.Role.ROLE_MANAGER.equals(message.getSenderRole())) {
            // INVISIBLE rather than GONE keeps the icon's space for non-manager messages.
            holder.replyImage.setVisibility(View.VISIBLE);
        } else {
            holder.replyImage.setVisibility(View.INVISIBLE);
        }

        // unread state
        holder.contentLayout.setChecked((message.isMessageRead() ? false : true));

        return convertView;
    }

    /**
     * Counts on every call rather than caching, so the result follows the latest list swapped in
     * by setData.
     */
    public int getUnreadMessageCount() {
        int unreadCount = 0;
        for (Message m : messageList) {
            if (!m.isMessageRead()) {
                unreadCount++;
            }
        }
        return unreadCount;
    }
}

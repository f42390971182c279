/*
 * Lists ManagerRepView rows, each showing a rep's profile, activity report figures, check-in state
 * and counters, narrowed by one SortType filter. setData keeps the full list by reference together
 * with the filter, and updateData rebuilds the visible list from it through a Guava predicate, so
 * updateData can be rerun after the full list changes. Rows reuse inflated views through a
 * ViewHolder. Click listeners are attached only when a row is inflated, while the checked-change
 * listener is detached and reattached on every bind.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.velmelix.aeva.R;
import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.Profile;
import com.velmelix.formatter.PhoneFormatter;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.view.IconWithNewItemsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdiListAdapter extends BaseAdapter {
    /**
     * Each value selects which reps pass SortTypeFilter; ALL keeps every rep.
     */
    enum SortType {
        ALL, CHECK_IN, NO_CHECK_IN, NO_CHECK_IN_TWO_PLUS_DAYS;
    }

    private final List<ManagerRepView> items = new ArrayList<ManagerRepView>();
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;
    private PhoneFormatter phoneFormatter = new PhoneFormatter();
    /**
     * Held by reference, not copied, so updateData sees whatever the caller's list holds at that
     * moment.
     */
    private List<ManagerRepView> allItems;
    private SortType sortType;
    private final Context context;

    public PdiListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnCheckedChangeListener(android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    class ViewHolder {
        public ImageView photo;
        public TextView done;
        public TextView demosShort;
        public TextView goal;
        public TextView cpo;
        public TextView leads;
        public TextView name;
        public CheckBox checkBox;
        public ImageView moreMenu;
        public TextView phone;
        public IconWithNewItemsView notesImg;
        public IconWithNewItemsView messagesImg;
        public ImageView callPhoneImage;
        public IconWithNewItemsView notifImg;
    }

    /**
     * updateData switches on sortType, so setData must run first; a switch on a null enum throws
     * NullPointerException.
     */
    public void setData(List<ManagerRepView> items, SortType sortType) {
        this.allItems = items;
        this.sortType = sortType;
        updateData();
    }

    public void updateData() {
        items.clear();
        switch (sortType) {
            case CHECK_IN:
            case NO_CHECK_IN:
            case NO_CHECK_IN_TWO_PLUS_DAYS:
                // Collections2.filter returns a live filtered view, but addAll copies the matching
                // reps now, so later changes to allItems show only after the next updateData.
                items.addAll(Collections2.filter(allItems, new SortTypeFilter(sortType)));
                break;
            case ALL:
                items.addAll(allItems);
                break;
            default:
                items.addAll(allItems);
        }
        notifyDataSetChanged();
    }

    class SortTypeFilter implements Predicate<ManagerRepView> {
        private final SortType sortType;

        SortTypeFilter(SortType sortType) {
            this.sortType = sortType;
        }

        @Override
        public boolean apply(ManagerRepView pdiItem) {
            // Starts true so ALL, or any value without a branch, keeps every rep.
            boolean result = true;
            if (SortType.CHECK_IN.equals(sortType)) {
                result = pdiItem.isCheckedIn();
            } else if (SortType.NO_CHECK_IN.equals(sortType)) {
                result = pdiItem.isCheckedIn() ? false : true;
            } else if (SortType.NO_CHECK_IN_TWO_PLUS_DAYS.equals(sortType)) {
                // Uses a flag already computed on the profile rather than counting days here.
                result = pdiItem.getProfile().getNoCheckIn2PlusDays();
            }
            return result;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ManagerRepView getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id comes from the item's hashCode, so it follows the item instead of its position.
        return items.get(pos).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManagerRepView item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pdi, null);
            holder = new ViewHolder();
            // These click listeners are bound only at inflation, so setOnClickListener must be
            // called before the first rows are created or those rows keep a null listener.
            convertView.findViewById(R.id.btnCall).setOnClickListener(onClickListener);
            convertView.findViewById(R.id.profileLayout).setOnClickListener(onClickListener);
            convertView.findViewById(R.id.reportLayout).setOnClickListener(onClickListener);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chekinChckBox);
            holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

            holder.photo = (ImageView) convertView.findViewById(R.id.profilePhoto);
            holder.callPhoneImage = (ImageView) convertView.findViewById(R.id.callPhoneImage);
            holder.moreMenu = (ImageView) convertView.findViewById(R.id.imgMoreMenu);

            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.demosShort = (TextView) convertView.findViewById(R.id.txtDemosShort);
            holder.goal = (TextView) convertView.findViewById(R.id.txtGoals);
            holder.done = (TextView) convertView.findViewById(R.id.txtDone);
            holder.cpo = (TextView) convertView.findViewById(R.id.txtCpo);
            holder.leads = (TextView) convertView.findViewById(R.id.txtLeads);
            holder.phone = (TextView) convertView.findViewById(R.id.txtPhone);

            holder.notesImg = (IconWithNewItemsView) convertView.findViewById(R.id.imgNotes);
            holder.messagesImg = (IconWithNewItemsView) convertView.findViewById(R.id.imgMessages);
            holder.notifImg = (IconWithNewItemsView) convertView.findViewById(R.id.imgNotif);

            holder.notesImg.setOnClickListener(onClickListener);
            holder.notifImg.setOnClickListener(onClickListener);
            holder.messagesImg.setOnClickListener(onClickListener);
            holder.moreMenu.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewData(holder, item);
        return convertView;
    }

    private void bindViewData(ViewHolder holder, ManagerRepView item) {
        Profile profile = item.getProfile();
        // The placeholder drawable shows until the small image variant loads.
        imageLoader.DisplayImage(profile.getPhotoS3Uri(), holder.photo, imageLoader.SMALL_IMAGE_VAR, R.drawable.ic_frame_genericphoto);
        holder.name.setText(profile.getFullName());

        CollatedActivityReport collatedReport = item.getCollatedReport();
        // Without a report the texts are cleared, because a recycled row would otherwise keep the
        // previous rep's figures.
        if (collatedReport != null) {
            holder.goal.setText(getGoal(collatedReport));
            holder.done.setText(getDone(collatedReport));
            // Adds a dollar sign and grouping, so 12345 becomes "$12,345".
            holder.cpo.setText(String.format(Locale.US, "$%,d", collatedReport.getCpoReported()));
            holder.leads.setText(String.format(Locale.US, "%,d", collatedReport.getLeads()));
        } else {
            holder.goal.setText("");
            holder.done.setText("");
            holder.cpo.setText("");
            holder.leads.setText("");
        }
        // A red call icon marks a rep whose profile records a check-in attempt.
        if (profile.getTriedToCheckIn()) {
            holder.callPhoneImage.setImageResource(R.drawable.ic_call_red);
        } else {
            holder.callPhoneImage.setImageResource(R.drawable.ic_call);
        }
        setSpannedDemosShort(holder.demosShort, String.format(Locale.US, "%,d", item.getDemoShort()));

        // Detach the listener so restoring the checked state of a recycled row does not fire it
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isCheckedIn());
        holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        holder.phone.setText(phoneFormatter.format(item.getPhoneNumber()));
        // The notes count is always shown as zero; only the icon switches between enabled and
        // disabled by the notes count.
        holder.notesImg.setItemsCount(0, true);
        if (item.getNotesCount() > 0) {
            holder.notesImg.setIcon(R.drawable.ic_prospect_notes_default);
        } else {
            holder.notesImg.setIcon(R.drawable.ic_prospect_notes_disabled);
        }
        holder.messagesImg.setItemsCount(item.getMessagesCount(), true);
        holder.notifImg.setItemsCount(item.getNotifCount(), true);
    }

    private CharSequence getDone(CollatedActivityReport collatedReport) {
        // Sales over demos completed, so 3 sales and 1200 demos give "3/1,200".
        return String.format(Locale.US, "%,d", collatedReport.getSales()) + "/" + String.format(Locale.US, "%,d", collatedReport.getDemosCompleted());
    }

    private CharSequence getGoal(CollatedActivityReport collatedReport) {
        // Demos scheduled over the goal, so 5 and 20 give "5/20".
        return String.format(Locale.US, "%,d", collatedReport.getDemosScheduled()) + "/" + String.format(Locale.US, "%,d", collatedReport.getGoal());
    }

    /**
     * Writes the localized label followed by the number, then makes only the number bold and
     * black: a 6-character label with "12" spans offsets 6 to 8.
     */
    private void setSpannedDemosShort(TextView demosShort, String demosShortText) {
        final String shortStr = context.getString(R.string.demos_short);
        final CharSequence concat = TextUtils.concat(shortStr, demosShortText);
        demosShort.setText(concat, TextView.BufferType.SPANNABLE);

        // The cast holds because the text was set with BufferType.SPANNABLE.
        final Spannable s = (Spannable) demosShort.getText();

        int start = shortStr.length();
        int end = concat.length();
        s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 0xFF000000 is fully opaque black in ARGB.
        s.setSpan(new ForegroundColorSpan(0xFF000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

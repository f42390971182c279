/*
 * Lists lead sources or leads from a cursor as checkable rows so several can be picked, and bolds
 * each part of a row's name that matches the search text. bindView fills a recycled row through
 * its ViewHolder and checks it when the row's id (cursor column 1) is in selectedIds. A click on a
 * row toggles its check box, adds or removes the id in selectedIds, adds or removes a LeadSource
 * or Lead built from that row in the static selectedItems list, and reports the new count to the
 * ItemSelectListener. listType should hold one of the two merge list types before rows are bound
 * or clicked, because names and entities are produced only for those two types.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.SelectEntitiesActivity;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectEntitiesAdapter extends CursorAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Told the number of selected ids after each toggle; when null, nobody is told.
     */
    private ItemSelectListener itemSelectListener;
    /**
     * Ids of checked rows in the order they were first checked; as a set it keeps one entry per
     * id. bindView reads it to set each row's checked state.
     */
    private LinkedHashSet<String> selectedIds;
    // used for save all selected items [Lead or LeadSource]
    private static ArrayList<BaseEntity> selectedItems = new ArrayList<BaseEntity>();

    /**
     * Lower-cased search text; when non-empty, matching parts of row names are shown in bold.
     */
    private String searchString;
    private EntityListener listenerOpenRecord;
    // 0 = lead sources, 1 = leads
    public int listType = 0;

    /**
     * Because selectedItems is static, creating any new adapter empties the one list shared by
     * every instance and read through getSelectedItems, while selectedIds starts fresh for each
     * adapter.
     */
    public SelectEntitiesAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedIds = new LinkedHashSet<String>();
        this.selectedItems.clear();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 1, so all rows share one recycling pool and any recycled view
        // fits any row.
        return 1;
    }

    /**
     * Only for the two merge list types does it set the name from cursor column 3, bolded by
     * getSpannedName, and copy the id from column 1 into the holder and the check box tag; for any
     * other listType the view keeps the name and id of its previous binding.
     */
    private void setEntityToView(SelectEntitiesAdapter.ViewHolder item, Cursor cursor) {

        if (listType == SelectEntitiesActivity.LIST_TYPE_MERGE_SOURCE
                || listType == SelectEntitiesActivity.LIST_TYPE_MERGE_LEAD) {
            item.name.setText(getSpannedName(cursor
                    .getString(3)));
            item.itemId = cursor.getString(1);
            item.checkBox.setTag(cursor.getString(1));

        }

    }

    /**
     * Returns the live static list, not a copy, so callers see later toggles and the clearing done
     * by the next constructor.
     */
    public static ArrayList<BaseEntity> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder item = (ViewHolder) view.getTag();
        setEntityToView(item, cursor);
        // The position is saved so onClick can move the cursor back to this row through getItem.
        item.position = cursor.getPosition();

        // The check state is set both ways on every bind because rows are recycled, and a reused
        // view would otherwise keep the previous row's state.
        if (selectedIds.contains(cursor.getString(1))) {
            item.checkBox.setChecked(true);
            item.listItem.setChecked(true);
        } else {
            item.checkBox.setChecked(false);
            item.listItem.setChecked(false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        View view = inflater.inflate(R.layout.list_item_select_entity, null);
        holder.checkBox = (CheckBox) view
                .findViewById(R.id.checkBox);
        holder.listItem = (CheckableRelativeLayout) view;

        holder.name = (TextView) view.findViewById(R.id.txtSourceName);

        // Clicks anywhere on the row reach onClick, which acts only when the row's id is
        // R.id.listItem.
        view.setOnClickListener(this);
        view.setTag(holder);
        return view;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.listItem:
                ViewHolder h = (ViewHolder) v.getTag();
                // The check box flips first and the row layout copies its new state, so both agree
                // before the selection is updated.
                h.checkBox.setChecked(!h.checkBox.isChecked());
                h.listItem.setChecked(h.checkBox.isChecked());
                // getItem moves this adapter's cursor to the saved position and returns it, so the
                // entity is read from the clicked row and not the last bound one.
                Cursor item = (Cursor) getItem(h.position);
                if (h.checkBox.isChecked()) {

                    selectedIds.add(h.itemId);
                    addItemFromCursor(item);
                } else {
                    selectedIds.remove(h.itemId);
                    removeItemFromCursor(item);
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(selectedIds.size());
                }
                break;

        }
    }

    /**
     * Adds nothing when getItemFromCursor returns null, that is for a listType other than the two
     * merge types.
     */
    private void addItemFromCursor(Cursor cursorItem) {
        BaseEntity newItem = getItemFromCursor(cursorItem);
        if (newItem != null) {
            selectedItems.add(newItem);

        }
    }

    /**
     * Builds a LeadSource or a Lead from the cursor's current row depending on listType, or
     * returns null for any other type.
     */
    private BaseEntity getItemFromCursor(Cursor cursorItem) {

        return listType == SelectEntitiesActivity.LIST_TYPE_MERGE_SOURCE ? LeadSource
                .fromCursor(cursorItem) : listType == SelectEntitiesActivity.LIST_TYPE_MERGE_LEAD ? Lead
                .fromCursor(cursorItem) : null;
    }

    /**
     * Removes every selected entity whose get_id equals the clicked row's. Matches are gathered
     * first and removed afterwards, because removing from selectedItems while the for-each loop
     * walks it would throw ConcurrentModificationException.
     */
    private void removeItemFromCursor(Cursor cursorItem) {
        BaseEntity itemToRemove = getItemFromCursor(cursorItem);
        ArrayList<BaseEntity> toRemove = new ArrayList<BaseEntity>();
        for (BaseEntity item : selectedItems) {
            if (item.get_id() == itemToRemove.get_id()) {
                toRemove.add(item);
            }
        }
        for (BaseEntity entity : toRemove) {
            selectedItems.remove(entity);
        }
    }

    public ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    static class ViewHolder {
        CheckBox checkBox;
        CheckableRelativeLayout listItem;
        TextView name;
        String itemId;
        int position;
    }

    public LinkedHashSet<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the set the adapter reads and writes; rows show the change only at their next
     * bindView.
     */
    public void setSelectedIds(LinkedHashSet<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public EntityListener getListenerOpenRecord() {
        return listenerOpenRecord;
    }

    public void setListenerOpenRecord(EntityListener listenerOpenRecord) {
        this.listenerOpenRecord = listenerOpenRecord;
    }

    public interface ItemSelectListener {
        public void onItemSelect(int selectedItemCount);
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * Stored lower-cased so getSpannedName can compare it with lower-cased names; a null argument
     * throws NullPointerException.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString.toLowerCase();
    }

    /**
     * With no search text the name is returned unchanged, null becoming an empty builder.
     * Otherwise each non-overlapping match is bolded, ignoring case: for "Anna Banana" and search
     * "an", indexOf on "anna banana" finds 0, then from 2 finds 6, then from 8 finds 8, then from
     * 10 finds nothing, so spans 0–2, 6–8 and 8–10 are bold.
     */
    private SpannableStringBuilder getSpannedName(String source) {
        if (!TextUtils.isEmpty(searchString)) {
            SpannableStringBuilder strBuilder = null;
            int startIndex = 0;
            // check if string is not empty
            if (!TextUtils.isEmpty(source)) {
                // build spannable from source
                strBuilder = new SpannableStringBuilder(source);
                do {
                    // get index of the next match
                    startIndex = source.toLowerCase().indexOf(searchString,
                            startIndex);
                    if (startIndex != -1) {
                        // make match substring bold
                        strBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                                startIndex,
                                startIndex + searchString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Resuming after the end of the match keeps matches from overlapping and
                        // lets the loop finish, since each search starts further along.
                        startIndex = startIndex + searchString.length();
                    }
                } while (startIndex != -1);
            } else {
                strBuilder = new SpannableStringBuilder("");
            }
            return strBuilder;
        }
        // build spannable from source
        return new SpannableStringBuilder(source == null ? "" : source);
    }

    public interface EntityListener {
        public void onEntitySelected(String id, boolean isChecked);
    }
}

/*
 * Shows a horizontally scrolling row of tag chips with a title above them. Each chip view stores
 * its TagBarItem through setTag, so the children of tagsLayout are the only record of which tags
 * are shown. getTagList, containTag and deleteTag all read the tags back from those views. addTag
 * and deleteTag refresh the title with a plural count unless custom title text is set, then notify
 * the listener.
 */
package com.velmelix.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.TagBarItem;

import java.util.ArrayList;

public class TagBarView extends HorizontalScrollView {
    private static final String TAG = (TagBarView.class.getSimpleName());
    /**
     * Zero selects the default layout_tag_item. Any other value is inflated by addTag instead, and
     * that layout still needs filterText and filter_layout_item ids.
     */
    private int customTagLayoutId = 0;
    private TextView title;
    /**
     * When this is non-empty, addTag and deleteTag leave the title alone rather than rewriting it
     * with the tag count.
     */
    private String customText;
    private OnTagActionListener tagActionListener;
    private LinearLayout tagsLayout;

    public TagBarView(Context context) {
        this(context, null);
    }

    public TagBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating in the constructor ensures tagsLayout and title exist before any other method
        // runs, and every later call relies on them being non-null.
        inflate(getContext(), R.layout.tag_bar_view, this);
        tagsLayout = (LinearLayout) findViewById(R.id.tagsLayout);
        title = (TextView) findViewById(R.id.title);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * The chip's click goes to the caller's listener instead of deleting it. It still counts as a
     * child, so getTagList and getTagCount include it, but the title and tag listener are not
     * updated.
     */
    public void addPlusTag(final TagBarItem tag, OnClickListener clickListener) {

        View tagView = inflate(getContext(), R.layout.layout_plus_tag_item, null);
        tagView.setTag(tag);

        LinearLayout plusTageButton = (LinearLayout) tagView.findViewById(R.id.plusTagButton);
        plusTageButton.setOnClickListener(clickListener);

        TextView tagText = ((TextView) tagView.findViewById(R.id.filterText));
        tagText.setText(tag.getText());

        tagsLayout.addView(tagView);
    }

    /**
     * Example: with no custom title and two chips already present, adding a third sets the title
     * from the plural resource with quantity 3, then calls onTagAdded. Clicking the returned chip
     * deletes it by id.
     */
    public View addTag(final TagBarItem tag) {
        View tagView;
        if (customTagLayoutId != 0) {
            tagView = inflate(getContext(), customTagLayoutId, null);
        } else {
            tagView = inflate(getContext(), R.layout.layout_tag_item, null);
        }
        tagView.setTag(tag);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTag(tag);
            }
        });
        ((TextView) tagView.findViewById(R.id.filterText)).setText(tag.getText());

        // Auto tags are drawn faded, with background and text alpha at 120 of 255.
        if (tag.isAuto()) {
            tagView.findViewById(R.id.filter_layout_item).getBackground()
                    .setAlpha(120);
            ((TextView) tagView.findViewById(R.id.filterText))
                    .setTextColor(Color.argb(120, 59, 59, 59));
        }

        tagsLayout.addView(tagView);

        // The count includes plus chips as well as ordinary tags.
        if (TextUtils.isEmpty(customText)) {
            title.setText(getResources().getQuantityString(R.plurals.numberOfTags,
                    tagsLayout.getChildCount()));
        }

        if (tagActionListener != null) {
            tagActionListener.onTagAdded(tag);
        }
        return tagView;
    }

    /**
     * Non-deletable chips lose the delete button and the click-to-delete listener and are faded
     * further to alpha 90. The inflated layout must contain filterDelButton and layout_tag_itm.
     */
    public void addTag(final TagBarItem tag, boolean isNotDelateble) {
        View view = addTag(tag);
        if (isNotDelateble) {
            view.findViewById(R.id.filterDelButton).setVisibility(
                    View.GONE);
            view.setOnClickListener(null);
            view.findViewById(R.id.layout_tag_itm).getBackground().setAlpha(90);
            ((TextView) view.findViewById(R.id.filterText)).setTextColor(Color.argb(90, 59, 59, 59));
        }
    }

    /**
     * Removes only the first chip whose id equals tagToDelete's id, and a null id matches nothing.
     * The title refresh and onTagDeleted still run when nothing was removed.
     */
    public void deleteTag(TagBarItem tagToDelete) {
        int itemToDelete = -1;
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            View tagView = tagsLayout.getChildAt(i);
            if (tagView != null) {
                TagBarItem tag = (TagBarItem) tagView.getTag();
                if (tagToDelete.getId() != null && tagToDelete.getId().equals(tag.getId())) {
                    itemToDelete = i;
                    break;
                }
            }
        }
        if (itemToDelete != -1) {
            tagsLayout.removeViewAt(itemToDelete);
        }

        if (TextUtils.isEmpty(customText)) {
            title.setText(getResources().getQuantityString(R.plurals.numberOfTags,
                    tagsLayout.getChildCount()));
        }

        if (tagActionListener != null) {
            tagActionListener.onTagDeleted(tagToDelete);
        }
    }

    public ArrayList<TagBarItem> getTagList() {
        ArrayList<TagBarItem> tagsList = new ArrayList<>();
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            // Each child is expected to carry a TagBarItem tag.
            TagBarItem tag = (TagBarItem) tagsLayout.getChildAt(i).getTag();
            tagsList.add(tag);
        }
        return tagsList;
    }

    /**
     * While searchText is non-empty, a tag whose text starts with "." is compared only by full
     * text, so its id is ignored. Example: ".pdf" matches containTag(null, ".pdf"), and matches by
     * id only when searchText is empty.
     */
    public boolean containTag(String tagId, String searchText) {
        boolean contain = false;
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            View tagView = tagsLayout.getChildAt(i);
            if (tagView != null) {
                TagBarItem tag = (TagBarItem) tagView.getTag();
                if (tag.getText().startsWith(".") && !TextUtils.isEmpty(searchText)) {
                    if (searchText.equals(tag.getText())) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(tagId) && tagId.equals(tag.getId())) {
                    return true;
                }
            }
        }
        return contain;
    }

    /**
     * Views added directly to this layout bypass the title refresh and the listener.
     */
    public LinearLayout getTagsLayout() {
        return tagsLayout;
    }

    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void showTitle() {
        title.setVisibility(View.VISIBLE);
    }

    public int getTagCount() {
        return tagsLayout.getChildCount();
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleText(String customText) {
        this.customText = customText;
        // A later null or empty value lets the next add or delete restore the count-based title.
        title.setText(customText);
    }

    public void setCustomTagView(int layoutResId) {
        // Affects only tags added after this call.
        this.customTagLayoutId = layoutResId;
    }

    public OnTagActionListener getTagActionListener() {
        return tagActionListener;
    }

    public void setTagActionListener(OnTagActionListener listener) {
        tagActionListener = listener;
    }

    /**
     * Called after the view has changed, from addTag (including the two-argument overload) and
     * deleteTag, but not from addPlusTag.
     */
    public interface OnTagActionListener {

        void onTagAdded(TagBarItem addedTag);

        void onTagDeleted(TagBarItem deletedTag);
    }

}

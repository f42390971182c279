/*
 * Lays out a title and removable tag chips left to right, wrapping into rows. onMeasure measures
 * the children, then runs layoutChildren without placing them to get the height. onLayout reruns
 * it with placing, so both passes follow the same wrap rule. addTag inflates a chip, stores its
 * item as the view tag and notifies the listener; clicking a chip removes it and notifies.
 * getTagList reads the items back from the children after the title.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.model.TagBarItem;

import java.util.ArrayList;

/**
 * Like TagBarView, but the title and the tags wrap onto as many lines as they need instead of
 * scrolling. Child 0 is the title; every other child is a tag view carrying its TagBarItem as its
 * view tag. Tapping a tag deletes it.
 */
public class MultiLineTagBarView extends ViewGroup {

    private TextView title;
    private OnTagActionListener tagActionListener;
    /**
     * 4dp in pixels, used both between chips on a line and between lines.
     */
    private final int spacing;

    public MultiLineTagBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTagActionListener(OnTagActionListener listener) {
        tagActionListener = listener;
    }

    public void addTag(final TagBarItem tag) {
        View tagView = inflate(getContext(), R.layout.layout_tag_item, null);
        tagView.setTag(tag);
        ((TextView) tagView.findViewById(R.id.filterText)).setText(tag.getText());
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the deletion only after the chip has left the view.
                removeView(v);
                if (tagActionListener != null) {
                    tagActionListener.onTagDeleted(tag);
                }
            }
        });
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (tagActionListener != null) {
            tagActionListener.onTagAdded(tag);
        }
    }

    public ArrayList<TagBarItem> getTagList() {
        ArrayList<TagBarItem> tags = new ArrayList<TagBarItem>();
        // Starts at 1 to skip the title at child 0.
        for (int i = 1; i < getChildCount(); i++) {
            tags.add((TagBarItem) getChildAt(i).getTag());
        }
        return tags;
    }

    /**
     * Same rule as TagBarView.containTag: tags whose text starts with "." match by text, the others
     * by id.
     */
    public boolean containTag(String tagId, String searchText) {
        for (TagBarItem tag : getTagList()) {
            // A dot-prefixed tag with an empty searchText falls through to the id check.
            if (tag.getText().startsWith(".") && !TextUtils.isEmpty(searchText)) {
                if (searchText.equals(tag.getText())) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(tagId) && tagId.equals(tag.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so the lines never wrap.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // Children get the parent's width spec but an unlimited height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = layoutChildren(maxWidth, false);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getUsedWidth() : maxWidth;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width r - l, which can differ from the width measured.
        layoutChildren(r - l, true);
    }

    private int getUsedWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth() + spacing;
        }
        return width;
    }

    /**
     * Places the children left to right, starting a new line when one does not fit, and returns
     * the total height.
     */
    private int layoutChildren(int width, boolean place) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Requiring x past the left padding keeps a child wider than the line on its own line
            // rather than adding an empty one. With right 100, x 80 and w 30, the child wraps; at
            // the line start, w 150 stays.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight + getPaddingBottom();
    }

    public interface OnTagActionListener {

        void onTagAdded(TagBarItem addedTag);

        void onTagDeleted(TagBarItem deletedTag);
    }
}

// Stand-in for the Android Wheel library's WheelView: a vertical list of the visible items around
// the current one (the item views come from its adapter). Dragging moves the current item one
// step per row height; changes and drags are told to the listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter viewAdapter;

    private int currentItem;

    private int visibleItems = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private boolean scrolling;

    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        initItemsColor();
    }

    /** Keeps the current index when it still fits the new adapter, else goes to its last item. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        initItemsColor();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        initItemsColor();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Builds the rows again from the adapter, the current item in the middle row and marked as
     * selected. Rows with no item above the first or below the last are kept blank.
     */
    public void initItemsColor() {
        removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int first = currentItem - (visibleItems - 1) / 2;
        for (int i = first; i < first + visibleItems; i++) {
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                addView(viewAdapter.getItem(i, null, this, i == currentItem));
            } else {
                View blank = viewAdapter.getItem(currentItem, null, this, false);
                blank.setVisibility(View.INVISIBLE);
                addView(blank);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getHeight() / Math.max(visibleItems, 1);
                int steps = rowHeight > 0 ? (int) ((lastTouchY - event.getY()) / rowHeight) : 0;
                if (steps != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    lastTouchY -= steps * rowHeight;
                    int last = viewAdapter.getItemsCount() - 1;
                    setCurrentItem(Math.min(Math.max(currentItem + steps, 0), last));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}

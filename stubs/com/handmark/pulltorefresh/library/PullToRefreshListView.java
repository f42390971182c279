// Stand-in for the PullToRefresh library's PullToRefreshListView: holds a ListView, a loading
// footer (a spinner) that the caller adds and removes, a loading-more flag, and tells its
// OnLastItemVisibleListener when the list's last item scrolls into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final ProgressBar footerView;

    private boolean footerAdded;

    private boolean loadingMore;

    private boolean lastItemVisible;

    private OnLastItemVisibleListener onLastItemVisibleListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        footerView = new ProgressBar(context);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Told once each time the last item (the footer, while shown) comes into view.
                boolean visible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                lastItemVisible = visible;
            }
        });
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public boolean getLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** Adds the loading footer below the list's items; does nothing if it is already there. */
    public void addFooterView() {
        if (!footerAdded) {
            getRefreshableView().addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    public void removeFooterView() {
        if (footerAdded) {
            getRefreshableView().removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /** Shows the loading footer again while a further page loads. */
    public void showRefreshFooterView() {
        addFooterView();
    }
}

// Stand-in for the PullToRefresh library's PullToRefreshBase: a vertical LinearLayout holding a
// header (shown while refreshing, with the last-updated label) above the refreshable view.
// There is no pull gesture: setRefreshing() starts a refresh and calls the OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The header's text as the listener sees it. */
    public class LoadingLayoutProxy {

        public void setLastUpdatedLabel(CharSequence label) {
            header.setText(label);
        }
    }

    private final TextView header;

    private final T refreshableView;

    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();

    private OnRefreshListener<T> onRefreshListener;

    private boolean refreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and calls the listener, unless a refresh is already running. */
    public void setRefreshing() {
        if (!refreshing) {
            refreshing = true;
            header.setVisibility(View.VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }
}

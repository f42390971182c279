// Stand-in for the SlidingMenu library's SlidingMenu: a two-pane container that shows either the
// behind view (the menu) or the content, switched by visibility, without animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** Called each time the menu is opened. */
    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behindPane;

    private final FrameLayout contentPane;

    private OnOpenedListener onOpenedListener;

    private int shadowWidth;

    private Drawable shadowDrawable;

    private int behindOffset;

    private float fadeDegree;

    private int touchModeAbove;

    private int touchModeBehind;

    public SlidingMenu(Context context) {
        super(context);
        behindPane = new FrameLayout(context);
        contentPane = new FrameLayout(context);
        addView(behindPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindPane.setVisibility(View.GONE);
    }

    /** Inflates the layout into the content pane, replacing what it held. */
    public void setContent(int layoutResId) {
        contentPane.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentPane, true);
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        contentPane.removeAllViews();
        contentPane.addView(view, params);
    }

    /** Inflates the layout into the behind (menu) pane, replacing what it held. */
    public void setMenu(int layoutResId) {
        behindPane.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behindPane, true);
    }

    public boolean isMenuShowing() {
        return behindPane.getVisibility() == View.VISIBLE;
    }

    /** Shows the menu in place of the content and tells the OnOpenedListener. */
    public void showMenu() {
        if (!isMenuShowing()) {
            contentPane.setVisibility(View.GONE);
            behindPane.setVisibility(View.VISIBLE);
            if (onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
        }
    }

    public void showContent() {
        behindPane.setVisibility(View.GONE);
        contentPane.setVisibility(View.VISIBLE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** The touch modes are kept only: this container has no swipe gesture. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public int getTouchModeBehind() {
        return touchModeBehind;
    }
}

/*
 * A LinearLayout that, while its flag is set, claims every touch event in onInterceptTouchEvent,
 * so children stop receiving touches and the events go to this layout's own onTouchEvent.
 */
package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class StateLinearLayout extends LinearLayout {
	private boolean isinterceptTouch = false;
	public StateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(isinterceptTouch) return true;
		return super.onInterceptTouchEvent(ev);
	}

	public boolean isIsinterceptTouch() {
		return isinterceptTouch;
	}

	public void setIsinterceptTouch(boolean isinterceptTouch) {
		this.isinterceptTouch = isinterceptTouch;
	}
	
}

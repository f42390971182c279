package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The forward button of the navigation bar (id navBarButton), disabled until its screen is ready.
 */
public class NavigationButton extends Button {

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

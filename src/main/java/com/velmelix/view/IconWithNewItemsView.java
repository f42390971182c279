package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.atlassian.jconnect.droid.ui.AttachButtonBadge;

/**
 * An icon with a badge counting new items: the app's name for AttachButtonBadge.
 */
public class IconWithNewItemsView extends AttachButtonBadge {

    public IconWithNewItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

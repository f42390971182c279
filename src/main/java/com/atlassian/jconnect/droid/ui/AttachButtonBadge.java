/*
 * A compound view that inflates a layout holding an icon and a counter into itself, then lets
 * callers set the icon and the count. Both constructors end in init, which looks up the two
 * children and hides the counter through setItemsCount(0). Every later setter and setEnabled
 * relies on those child references already being set.
 */
package com.atlassian.jconnect.droid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atlassian.jconnect.droid.R;

public class AttachButtonBadge extends LinearLayout {
    private View view;
    private ImageView icon;
    private TextView newItemsCount;

    public AttachButtonBadge(Context context) {
        this(context, (AttributeSet) null);
    }

    public AttachButtonBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //Tell the button to lay itself out using our custom layout
        view = LayoutInflater.from(context).inflate(R.layout.view_button_with_item, this);
        icon = (ImageView) view.findViewById(R.id.image);
        newItemsCount = (TextView) view.findViewById(R.id.newItemsCount);
        setItemsCount(0);
    }


    public void setIcon(int iconResId){
    	// A resource id of 0 is ignored, so the current image stays.
    	if(iconResId != 0) {      		
    		icon.setImageResource(iconResId);
    	}
    }
    
    public void setItemsCount(int count){
    	setItemsCount(count, false);
    }

    /**
     * A positive count shows its number, e.g. 3 shows "3". Zero or a negative count hides the
     * counter: wrapIcon picks GONE, which frees its space so the view shrinks to the icon, and
     * otherwise INVISIBLE keeps that space.
     */
    public void setItemsCount(int count, boolean wrapIcon) {
        if(count > 0) {
	    	newItemsCount.setVisibility(View.VISIBLE);
	    	newItemsCount.setText(String.valueOf(count));
	    } else {
	    	if(wrapIcon) {
	        	newItemsCount.setVisibility(View.GONE);
	    	} else {
	    		newItemsCount.setVisibility(View.INVISIBLE); 
	    	}
    	}
    }

    @Override
    public void setEnabled(boolean enabled){ // also propagate the enabled state to the child views
    	super.setEnabled(enabled);
    	icon.setEnabled(enabled);
    	newItemsCount.setEnabled(enabled);
    }

}

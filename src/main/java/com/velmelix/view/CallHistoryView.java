/*
 * Compound view showing the date of the last call with a call-history button. It starts hidden and
 * becomes visible only once setLastCalledDate receives a non-empty date.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class CallHistoryView extends LinearLayout {
    private LayoutInflater layoutInflater;
    private View contactView;
    private Context context;
    private TextView lastCalledDate;
    private RelativeLayout callHistoryBtn;

    public CallHistoryView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactView = layoutInflater.inflate(R.layout.call_history_layout, this);
        // contactView is this view itself because inflate attached the layout to it, so the whole
        // component stays hidden until a date arrives.
        contactView.setVisibility(View.GONE);
        lastCalledDate = (TextView) contactView.findViewById(R.id.lastCalledDate);
        callHistoryBtn = (RelativeLayout) contactView.findViewById(R.id.callHistoryBtn);
    }

    public void setLastCalledDate(String date) {
        // A null or empty date hides the view again, even if it was shown before.
        if (TextUtils.isEmpty(date)) {
            contactView.setVisibility(View.GONE);
        } else {
            contactView.setVisibility(View.VISIBLE);
            lastCalledDate.setText(date);
        }
    }

    /**
     * This overrides View.setOnClickListener to route the listener to the inner button, so taps
     * elsewhere in this view do not fire it.
     */
    public void setOnClickListener(OnClickListener listener) {
        callHistoryBtn.setOnClickListener(listener);
    }
}

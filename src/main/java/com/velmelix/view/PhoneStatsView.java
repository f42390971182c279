/*
 * Shows a call funnel: calls made, how many were reached, how many were scheduled, the reached and
 * scheduled percentages and a calls-to-scheduled ratio. The layout is inflated and bound in the
 * constructor, so every setter can write to the views at once. setData stores all three counts and
 * redraws everything. The single setters store and show one count and leave the derived figures
 * alone until calculateRation is called, which recomputes them from the stored fields whatever mix
 * of setters was used.
 */
package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.utils.UIUtils;

import java.util.Locale;

public class PhoneStatsView extends LinearLayout {
    private TextView callsCount;
    private TextView reachedCount;
    private TextView scheduledCount;
    private TextView ratioCount;
    private TextView reachedPercent;
    private TextView scheduledPercent;

    private int calls = 0;
    private int reached = 0;
    private int scheduled = 0;
    private LayoutInflater layoutInflater;
    private View contentView;
    private Context context;

    public PhoneStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.phone_stats_layout, this);
        callsCount = (TextView) contentView.findViewById(R.id.callsCount);
        reachedCount = (TextView) contentView.findViewById(R.id.reachedCount);
        scheduledCount = (TextView) contentView.findViewById(R.id.scheduledCount);
        ratioCount = (TextView) contentView.findViewById(R.id.ratioCount);
        reachedPercent = (TextView) contentView.findViewById(R.id.reachedPercent);
        scheduledPercent = (TextView) contentView.findViewById(R.id.scheduledPercent);
    }

    public void setData(int calls, int reached, int scheduled) {
        this.calls = calls;
        this.reached = reached;
        this.scheduled = scheduled;
        // Counts are shown with US grouping commas, e.g. 12345 becomes 12,345.
        callsCount.setText(String.format(Locale.US, "%,d", calls));
        reachedCount.setText(String.format(Locale.US, "%,d", reached));
        scheduledCount.setText(String.format(Locale.US, "%,d", scheduled));
        // Each derived figure is written only when its divisor is non-zero, so a zero count leaves
        // the earlier percentage or ratio text on screen. Example: 200 calls, 50 reached and 10
        // scheduled give reached as 50 of 200 and scheduled as 10 of 50, both through
        // UIUtils.getRoundedPercent with a % suffix.
        if (calls != 0)
            reachedPercent.setText(UIUtils.getRoundedPercent(reached, calls, "%"));
        if (reached != 0)
            scheduledPercent.setText(UIUtils.getRoundedPercent(scheduled, reached, "%"));
        if (scheduled != 0) {
            // The ratio is the result of UIUtils.divWithRoundUp(calls, scheduled) followed by :1,
            // e.g. 200 calls and 10 scheduled give 20, shown as 20:1.
            long ratio = UIUtils.divWithRoundUp(calls, scheduled);
            ratioCount.setText(ratio + ":1");
        }
    }

    /**
     * Recomputes the derived figures from the stored counts, for use after setCalls, setReached or
     * setScheduled. Unlike setData, it always writes the ratio: with no calls or nothing scheduled
     * it shows the raw counts, so 5 calls and 0 scheduled give 5:0.
     */
    public void calculateRation() {
        if (calls != 0)
            reachedPercent.setText(UIUtils.getRoundedPercent(reached, calls, "%"));
        if (reached != 0)
            scheduledPercent.setText(UIUtils.getRoundedPercent(scheduled, reached, "%"));
        if (calls != 0 && scheduled != 0) {
            long ratio = UIUtils.divWithRoundUp(calls, scheduled);
            ratioCount.setText(ratio + ":1");
        } else ratioCount.setText(calls + ":" + scheduled);
    }

    public int getCalls() {
        return calls;
    }

    public void setCalls(int calls) {
        this.calls = calls;
        // Written without grouping, so 12345 shows as 12345 here but as 12,345 after setData.
        callsCount.setText(String.valueOf(calls));
    }

    public int getReached() {
        return reached;
    }

    public void setReached(int reached) {
        this.reached = reached;
        reachedCount.setText(String.valueOf(reached));
    }

    public int getScheduled() {
        return scheduled;
    }

    public void setScheduled(int scheduled) {
        this.scheduled = scheduled;
        scheduledCount.setText(String.valueOf(scheduled));
    }
}

/*
 * The dialog lets the user pick a star-rating range on a two-thumb seek bar and reports that range
 * to a listener. Stored ratings run from 1 to 5, with 0 meaning no bound, while the bar runs from
 * 0 to 4. setFilterSettings maps the stored ratings onto the bar and the stars. rateChanged
 * records whether the bar moved, so Set reads the bar only in that case.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmelix.aeva.R;
import com.velmelix.view.RangeSeekBar;

public class FilterDemoDialog extends Dialog implements android.view.View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    private RangeSeekBar<Integer> seekBar;
    private Activity activity;
    private FilterDemoDialogButtonPressedListener onButtonPressedlistener;
    /**
     * Each value-change callback sets it, and the end of setFilterSettings clears it again after
     * that method's own star refresh.
     */
    private boolean rateChanged = false;
    private ImageView star1, star2, star3, star4, star5;
    /**
     * Stored on the 1 to 5 scale with 0 for no bound; they change only on Reset, or on Set after
     * the bar moved.
     */
    int minRating = 0;
    int maxRating = 0;

    public FilterDemoDialog(Activity activity, int minRating, int maxRating, FilterDemoDialogButtonPressedListener onButtonPressedlistener) {
        super(activity);
        this.activity = activity;
        this.minRating = minRating;
        this.maxRating = maxRating;

        this.onButtonPressedlistener = onButtonPressedlistener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {

        }
        setContentView(R.layout.dialog_filter_demo);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSet).setOnClickListener(this);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);

        //初始化RangeSeekBar，0-4的最大值和最小值
        seekBar = new RangeSeekBar<Integer>(0, 4, activity);
        //添加监听器
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(this);
        //添加控件
        ((LinearLayout) findViewById(R.id.seekBarLayout)).addView(seekBar);
        // Runs after the bar and star views exist, since it updates both.
        setFilterSettings();
    }

    /**
     * All stars are enabled first. A minimum of k then disables stars 1 to k, and a maximum of m
     * disables stars m+2 to 5. For example, min 1 and max 2 leave only stars 2 and 3 enabled.
     * Values outside 0 to 4 disable nothing.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        rateChanged = true;
        star1.setEnabled(true);
        star2.setEnabled(true);
        star3.setEnabled(true);
        star4.setEnabled(true);
        star5.setEnabled(true);

        switch (minValue) {
            case 0:
                break;
            case 1:
                star1.setEnabled(false);
                break;
            case 2:
                star1.setEnabled(false);
                star2.setEnabled(false);
                break;
            case 3:
                star1.setEnabled(false);
                star2.setEnabled(false);
                star3.setEnabled(false);
                break;
            case 4:
                star1.setEnabled(false);
                star2.setEnabled(false);
                star3.setEnabled(false);
                star4.setEnabled(false);
                break;
        }

        switch (maxValue) {
            case 0:
                star2.setEnabled(false);
                star3.setEnabled(false);
                star4.setEnabled(false);
                star5.setEnabled(false);
                break;
            case 1:
                star3.setEnabled(false);
                star4.setEnabled(false);
                star5.setEnabled(false);
                break;
            case 2:
                star4.setEnabled(false);
                star5.setEnabled(false);
                break;
            case 3:
                star5.setEnabled(false);
                break;
            case 4:
                break;
        }
    }

    public void setFilterSettings() {
        int _minRating = 0;
        int _maxRating = 4;

        // A 0 minimum maps to 0 and a 0 maximum maps to 4, which is the full range; other values
        // drop by one. Stored 2 and 4 become bar positions 1 and 3.
        if (minRating == 0)
            _minRating = 0;
        else
            _minRating = minRating - 1;


        if (maxRating == 0)
            _maxRating = 4;
        else
            _maxRating = maxRating - 1;
        // The bar argument is null, and the callback never reads it; the call sets rateChanged, so
        // the next line clears it.
        onRangeSeekBarValuesChanged(null, _minRating, _maxRating);
        rateChanged = false;
        seekBar.setSelectedMinValue(_minRating);
        seekBar.setSelectedMaxValue(_maxRating);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                if (onButtonPressedlistener != null)
                    onButtonPressedlistener.onCloseButtonPressed();
                break;
            case R.id.btnReset:
                // Without a listener, Reset does nothing; unlike the other buttons, it leaves the
                // dialog open showing the full range.
                if (onButtonPressedlistener != null) {
                    rateChanged = false;
                    minRating = 0;
                    maxRating = 0;
                    setFilterSettings();
                    onButtonPressedlistener.onResetButtonPressed();
                }
                break;
            case R.id.btnSet:
                dismiss();
                if (onButtonPressedlistener != null) {
                    // If the bar never moved, the stored values go out unchanged, so an untouched
                    // dialog opened with 0 and 0 reports 0 and 0, not 1 and 5.
                    if (rateChanged) {
                        minRating = seekBar.getSelectedMinValue() + 1;
                        maxRating = seekBar.getSelectedMaxValue() + 1;
                    }
                    onButtonPressedlistener.onSetButtonPressed(minRating, maxRating);
                }
                break;
        }
    }
}

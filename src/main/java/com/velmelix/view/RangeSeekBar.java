/*
 * Draws a horizontal bar with two circular thumbs and lets the user drag them to pick a sub-range
 * between the two absolute bounds. Thumb positions are kept as fractions from 0 to 1: toValue and
 * toNormalized convert them to and from values of the bounds' type, and toScreenX and
 * toNormalizedFromScreen convert them to and from pixels inset by the thumb radius. A touch-down
 * picks the nearer thumb and moves it, later moves keep dragging it, and release clears the press
 * and notifies the listener. The setters and the drag code both keep the min fraction no greater
 * than the max fraction.
 */
package com.velmelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values are of
 * the type of the bounds; Integer values snap to whole steps.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    /**
     * Called with both selected values on release, and also on each drag step when
     * notifyWhileDragging is set.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int LINE_COLOR = Color.GRAY;
    private static final int RANGE_COLOR = Color.rgb(0x33, 0x99, 0xCC);

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * The radius is 12 dp in pixels, e.g. 24 px at density 2. It also insets both ends of the
     * track, so a thumb at 0 or 1 stays fully inside the view.
     */
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Thumb positions from 0 to 1 along the bar. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /** 0 none, 1 the min thumb, 2 the max thumb. */
    private int pressedThumb = 0;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * toNormalized clamps the value to 0..1, and the result is then capped at the max thumb, so a
     * min above the current max lands on the max. When moving a whole range upward, set the max
     * first.
     */
    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    /**
     * The mirror of setSelectedMinValue: the fraction is raised to at least the min thumb's.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    /**
     * The inverse of toValue, clamped to 0..1 so that out-of-range values pin to an end. Example:
     * bounds 10..20 and value 25 give 1.5, clamped to 1. When the bounds are equal, every value
     * maps to 0 instead of dividing by zero.
     */
    private double toNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        if (range == 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /**
     * Example: width 200 and radius 24 put fraction 0.5 at 24 + 0.5 * 152 = 100.
     */
    private float toScreenX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    /**
     * The inverse of toScreenX, clamped to 0..1. A view no wider than two radii, such as width 0
     * before layout, yields 0.
     */
    private double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * thumbRadius + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(LINE_COLOR);
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(RANGE_COLOR);
        canvas.drawLine(minX, centerY, maxX, centerY, paint);
        drawThumb(canvas, minX, centerY, pressedThumb == 1);
        drawThumb(canvas, maxX, centerY, pressedThumb == 2);
    }

    /**
     * Fills the circle, blue if pressed and white otherwise, then strokes a blue outline. The
     * shared paint is set back to FILL because the next thumb's fill depends on it.
     */
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? RANGE_COLOR : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius * 0.9f, paint);
        paint.setColor(RANGE_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, thumbRadius * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = closestThumb(event.getX());
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouch(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    pressedThumb = 0;
                    invalidate();
                    notifyListener();
                }
                break;
        }
        return true;
    }

    /**
     * Returns 1 or 2, never 0, so every down presses a thumb. Example: with both thumbs at x =
     * 100, a touch at 80 takes the min thumb and a touch at 120 takes the max thumb.
     */
    private int closestThumb(float x) {
        float toMin = Math.abs(x - toScreenX(normalizedMin));
        float toMax = Math.abs(x - toScreenX(normalizedMax));
        // With both thumbs at one place, drag the one that can still move toward the touch.
        if (toMin == toMax) {
            return x < toScreenX(normalizedMin) ? 1 : 2;
        }
        return toMin < toMax ? 1 : 2;
    }

    private void trackTouch(float x) {
        // Snapping through toValue keeps Integer bars on whole steps.
        double normalized = toNormalized(toValue(toNormalizedFromScreen(x)));
        // The dragged thumb stops at the other one instead of passing it.
        if (pressedThumb == 1) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }

    /**
     * Both values are read fresh through toValue, so the listener gets snapped values of the
     * bounds' type.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}

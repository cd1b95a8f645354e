// Stand-in for the range seek bar library's view (com.jaygoo.widget.RangeSeekBar, not served): a
// plain bar with two thumbs between a minimum and a maximum. Only the members the app calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0f, max = 100f, left = 0f, right = 100f;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the bounds; both thumbs are clamped into them. */
    public void setRange(float min, float max) {
        this.min = min;
        // A max below min is raised to min here, whereas the library's setRange throws
        // IllegalArgumentException when max is not above min.
        this.max = Math.max(min, max);
        setProgress(left, right);
    }

    /** Moves both thumbs, clamped to the range and kept in order. */
    public void setProgress(float leftValue, float rightValue) {
        left = clamp(Math.min(leftValue, rightValue));
        right = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float valueAt(float x) {
        int w = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return clamp(min + (x - getPaddingLeft()) / w * (max - min));
    }

    private float xOf(float v) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (max > min ? (v - min) / (max - min) * w : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float v = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger.
                draggingLeft = Math.abs(v - left) <= Math.abs(v - right);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) left = Math.min(v, right);
                else right = Math.max(v, left);
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(xOf(min), cy - 3, xOf(max), cy + 3, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawRect(xOf(left), cy - 3, xOf(right), cy + 3, paint);
        canvas.drawCircle(xOf(left), cy, cy / 2, paint);
        canvas.drawCircle(xOf(right), cy, cy / 2, paint);
    }
}

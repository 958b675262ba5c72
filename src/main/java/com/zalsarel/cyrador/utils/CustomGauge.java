/*
 * The geometry is fixed and only the two numbers change. Each setter stores its value and calls
 * invalidate. onDraw then recomputes the bounds from the current size and padding, draws the full
 * track, and draws the value arc over it.
 */
package com.zalsarel.cyrador.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge: a grey track over 270 degrees and, on top of it, the share value/endValue of it.
 */
public class CustomGauge extends View {
    /**
     * Canvas angles run clockwise from three o'clock. The arc starts at 135 (lower left) and ends
     * at 405, which is 45 (lower right), leaving a 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int endValue = 100;
    private int value = 0;

    public CustomGauge(Context context) {
        super(context);
        init();
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A 10 dp stroke, for example 30 px at density 3.0.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(stroke);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds are inset by half its width to keep the
        // stroke inside the padded area. A non-square area gives an oval arc.
        float inset = trackPaint.getStrokeWidth() / 2f;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // When endValue is 0 or negative, only the track is drawn, which avoids dividing by zero.
        if (endValue > 0) {
            // For example, value 30 of 120 gives 0.25, a 67.5-degree sweep. Value 150 clamps to 1,
            // the full 270, and a negative value clamps to 0.
            float share = Math.max(0f, Math.min(1f, value / (float) endValue));
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * share, false, valuePaint);
        }
    }
}

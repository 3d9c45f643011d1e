/*
 * Draws a circular progress ring with its percentage: setProgress clamps the value and requests a
 * redraw, and onDraw paints a grey full ring, a white arc for the progress, and the number in the
 * centre.
 */
package com.zenbefen.android.library.basehz.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度，0-100。
 */
public class ProgressView extends View {

    private int mProgress = 0;
    /**
     * One Paint is reused for ring, arc and text, so onDraw resets style, width and colour before
     * each draw.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        // Clamped to 0-100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws inside the top-left square of the smaller side; e.g. 100x60 gives size 60, stroke
        // 6, oval from 6 to 54.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // Starts at -90 degrees, the top, and runs clockwise; float division keeps fractions, so
        // 33 sweeps 118.8 degrees.
        canvas.drawArc(oval, -90, 360 * mProgress / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size/12 drop moves the baseline down so the text sits near the middle; at size 60
        // the baseline is at 35.
        canvas.drawText(mProgress + "%", size / 2, size / 2 + size / 12, mPaint);
    }
}

/*
 * Custom view that draws a faint full ring, then a colored arc over it whose sweep is the share of
 * seconds left, and that number in the middle. setProgress stores the state and invalidates, and
 * onDraw recomputes everything from progress and max on each draw.
 */
package com.elnetro.simregistration.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elnetro.simregistration.R;

/** A ring that empties as the countdown runs, with the seconds left in its middle. */
public class CircleCountDownView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    /**
     * Starts at 1 and setProgress never stores less than 1, so the sweep never divides by zero.
     */
    private int max = 1;

    public CircleCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * density);
        // Translucent black for the empty track.
        ring.setColor(0x22000000);
        // The arc copies the ring's stroke style and width, then takes its own color and round
        // caps.
        arc.set(ring);
        arc.setColor(color);
        arc.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(color);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(18 * density);
    }

    /** progress counts the seconds gone (from 1), max the whole countdown. */
    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * With max 10: progress 1 gives 10, progress 10 gives 1, 11 or more gives 0, and 0 or less is
     * capped at 10.
     */
    private int getSecondsLeft() {
        return Math.max(0, Math.min(max, max - progress + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the stroke stays inside the padded area.
        float inset = ring.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, ring);
        // Starts at the top (-90 degrees) and sweeps clockwise; with 3 of 10 seconds left the
        // sweep is 108 degrees.
        canvas.drawArc(bounds, -90, 360f * getSecondsLeft() / max, false, arc);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the digits are centered vertically.
        canvas.drawText(String.valueOf(getSecondsLeft()), bounds.centerX(),
                bounds.centerY() - (text.descent() + text.ascent()) / 2, text);
    }
}

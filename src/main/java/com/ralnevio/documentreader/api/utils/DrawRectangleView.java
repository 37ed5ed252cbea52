package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a square around a point (the focus spot) and clears it after the fade delay.
 */
public class DrawRectangleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mRect;
    private int mFadeAfter;
    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            mRect = null;
            invalidate();
        }
    };

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingColor(int color) {
        mPaint.setColor(color);
    }

    public void setFadeAfter(int ms) {
        mFadeAfter = ms;
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * A w x h rectangle centred on (x, y); 0 as fade delay keeps it until the next call.
     */
    public void drawRect(int x, int y, int w, int h, boolean fill) {
        mPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        mRect = new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        invalidate();
        removeCallbacks(mClear);
        if (mFadeAfter > 0) postDelayed(mClear, mFadeAfter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect != null) canvas.drawRect(mRect, mPaint);
    }
}

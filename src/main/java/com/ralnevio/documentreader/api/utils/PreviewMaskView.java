package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview outside the frame rectangle, whose corners have the given radii.
 */
public class PreviewMaskView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float[] mRadii = new float[8];
    private Rect mRect;

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Transparent until an alpha is set
        mPaint.setColor(Color.TRANSPARENT);
    }

    public void setBackgroundMaskAlpha(int alpha) {
        mPaint.setColor(Color.argb(alpha, 0, 0, 0));
        invalidate();
    }

    public void setRadius(float[] radii) {
        mRadii = radii;
        invalidate();
    }

    public void setRect(Rect rect) {
        mRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRect == null) return;
        mPath.reset();
        // Even-odd: the frame cut out of the full view stays clear
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addRoundRect(new RectF(mRect), mRadii, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }
}

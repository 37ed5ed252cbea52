package com.elnetro.simregistration.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.microsoft.projectoxford.face.contract.FaceRectangle;

import java.io.IOException;

// Face thumbnails for the face lists.
public class ImageHelper {
    // The face rectangle cut out of the bitmap, clipped to the bitmap's bounds.
    public static Bitmap generateFaceThumbnail(Bitmap src, FaceRectangle rect) throws IOException {
        if (src == null || rect == null) throw new IOException("No image or face to cut");
        int left = Math.max(0, Math.min(rect.left, src.getWidth() - 1));
        int top = Math.max(0, Math.min(rect.top, src.getHeight() - 1));
        int width = Math.max(1, Math.min(rect.width, src.getWidth() - left));
        int height = Math.max(1, Math.min(rect.height, src.getHeight() - top));
        return Bitmap.createBitmap(src, left, top, width, height);
    }

    // A copy of the thumbnail with a frame drawn around it.
    public static Bitmap highlightSelectedFaceThumbnail(Bitmap thumbnail) {
        Bitmap copy = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(Math.max(2, copy.getWidth() / 20f));
        new Canvas(copy).drawRect(0, 0, copy.getWidth(), copy.getHeight(), paint);
        return copy;
    }
}

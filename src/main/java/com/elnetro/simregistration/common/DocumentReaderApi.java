package com.elnetro.simregistration.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

/**
 * The app-side frame processor of the live MRZ screen: turns camera frames into bitmaps and hands
 * them to the document reader's frame recognition.
 */
public class DocumentReaderApi {

    private static DocumentReaderApi mInstance;
    private boolean mDocumentRead;

    public static DocumentReaderApi Instance() {
        if (mInstance == null) mInstance = new DocumentReaderApi();
        return mInstance;
    }

    /** The RGBA pixels of one camera frame; copyTo fills a bitmap of the frame's size with them. */
    public static class RgbaFrame {
        private final int[] mPixels;
        private final int mWidth;
        private final int mHeight;

        RgbaFrame(int[] pixels, int width, int height) {
            mPixels = pixels;
            mWidth = width;
            mHeight = height;
        }

        public void copyTo(Bitmap bitmap) {
            bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        }
    }

    /** Converts an NV21 camera frame (BT.601, as the RenderScript YUV intrinsic does) to RGBA pixels. */
    public RgbaFrame renderScriptNV21ToRGBA888(Context context, int width, int height, byte[] nv21) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & nv21[j * width + i]) - 16) * 1192;
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int r = clamp(y + 1634 * v), g = clamp(y - 833 * v - 400 * u), b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return new RgbaFrame(argb, width, height);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    /**
     * Hands the frame to the reader's frame recognition. Returns 1 (send the next frame) until a
     * frame has been read completely, then 8.
     */
    public int processVideoFrame(Context context, Bitmap frame) {
        if (!mDocumentRead) {
            DocumentReader.Instance().recognizeImageFrame(frame, new ImageInputParam(frame.getWidth(), frame.getHeight(), 254),
                    new IDocumentReaderCompletion() {
                        @Override
                        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                            if (action == 1 && results != null) mDocumentRead = true;
                        }
                    });
        }
        return mDocumentRead ? 8 : 1;
    }

    public void destroy() {
        mDocumentRead = false;
        mInstance = null;
    }
}

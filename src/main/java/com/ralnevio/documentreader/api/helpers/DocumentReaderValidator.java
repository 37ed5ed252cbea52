/*
 * Gatekeeper run before processing calls and screen starts. Each check first requires the reader
 * to be ready, then the input to be present, and for screens also that none is already showing. A
 * refusal returns false and, if a completion was given, reports action 3 with code 1 (state) or
 * code 2 (missing input).
 */
package com.ralnevio.documentreader.api.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.documentreader.api.CoreImageData;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

// false: the call is refused, and the completion got action 3 with the reason.
public final class DocumentReaderValidator {
    /**
     * Always returns false, so callers can return its result directly; with a null completion the
     * refusal is silent.
     */
    private static boolean refuse(IDocumentReaderCompletion completion, int code, String msg) {
        if (completion != null) completion.onCompleted(3, null, new DocumentReaderException(code, msg));
        return false;
    }

    private static boolean check(IDocumentReaderCompletion completion, boolean present) {
        // Readiness is tested first, so an uninitialized reader is reported as code 1 even when
        // the input is also null.
        if (!DocumentReader.Instance().getDocumentReaderIsReady())
            return refuse(completion, 1, "Document Reader is not initialized");
        // refuse runs only when present is false.
        return present || refuse(completion, 2, "Input is null or empty");
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap bitmap) {
        return check(completion, bitmap != null);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap[] bitmaps) {
        boolean present = bitmaps != null && bitmaps.length > 0;
        // The loop stops at the first null element: for [bmp, null, bmp] it ends at i = 1 and
        // gives code 2; an empty array never enters the loop.
        for (int i = 0; present && i < bitmaps.length; i++) present = bitmaps[i] != null;
        return check(completion, present);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, byte[] frame) {
        return check(completion, frame != null && frame.length > 0);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, CoreImageData[] images) {
        return check(completion, images != null && images.length > 0);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, IUniversalNfcTag tag, boolean rfid) {
        return check(completion, tag != null);
    }

    public static boolean performActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean busy) {
        // Without the flag, the busy message names the scanner.
        return performActivityStartInputCheck(context, completion, busy, false);
    }

    // rfid: the chip reader is asked for, not the scanner.
    public static boolean performActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean busy, boolean rfid) {
        // A null context gives code 2; if it passes, busy gives code 1 with "RFID reader is
        // already showing" or "Scanner is already showing".
        if (!check(completion, context != null)) return false;
        return !busy || refuse(completion, 1, (rfid ? "RFID reader" : "Scanner") + " is already showing");
    }
}

package com.ralnevio.documentreader.api;

import android.content.Context;

// Test helper: starts behind the licence check (the core stand-in refuses every licence).
public class ReaderTestHelper {
    public static void markReady(Context context) throws Exception {
        DocumentReader.checkNativeWrapper(context);
        DocumentReader.Instance().setDocumentReaderIsReady(true);
    }
}

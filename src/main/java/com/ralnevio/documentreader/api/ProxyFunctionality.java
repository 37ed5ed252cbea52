package com.ralnevio.documentreader.api;

final class ProxyFunctionality {
    // This build records no processing video.
    static boolean doRecordProcessingVideo() {
        return false;
    }

    // No bounds-only ("Locate") capture mode in this build: the scanner keeps the client's scenario.
    static boolean isPictureOnBoundsReady() {
        return false;
    }
}

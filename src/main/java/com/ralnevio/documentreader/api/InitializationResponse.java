package com.ralnevio.documentreader.api;

// What the core allows after init; filled by InitTask from the core's reply.
public class InitializationResponse {
    boolean rfidAvailable;
    boolean showLogo;

    public boolean isRfidAvailable() {
        return rfidAvailable;
    }

    public boolean isShowLogo() {
        return showLogo;
    }
}

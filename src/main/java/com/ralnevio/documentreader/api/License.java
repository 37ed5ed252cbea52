package com.ralnevio.documentreader.api;

// What the accepted licence grants; filled by InitTask from the core's reply.
public class License {
    boolean rfidAvailable;

    public boolean isRfidAvailable() {
        return rfidAvailable;
    }
}

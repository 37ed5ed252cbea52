/*
 * Exposes the reader's functional settings through getters only. Nothing in this class assigns its
 * private fields, so each getter returns the field's Java default: false, or null for the service
 * URL.
 */
package com.ralnevio.documentreader.api.params;

// The reader's functional settings; the defaults: offline, no BT device, one page per session.
public class Functionality {
    private boolean btDeviceApiPresent;
    private boolean manualMultipageMode;
    private boolean startDocReaderForResult;
    private boolean onlineMode;
    private String serviceURL;
    private boolean databaseAutoupdate;

    public boolean isBTDeviceApiPresent() {
        return btDeviceApiPresent;
    }

    public boolean isManualMultipageMode() {
        return manualMultipageMode;
    }

    public boolean getStartDocReaderForResult() {
        return startDocReaderForResult;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public boolean isDatabaseAutoupdate() {
        return databaseAutoupdate;
    }
}

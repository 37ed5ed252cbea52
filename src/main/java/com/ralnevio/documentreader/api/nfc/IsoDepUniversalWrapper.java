/*
 * Adapts Android's IsoDep to IUniversalNfcTag, so the chip-reading code can talk to a phone's NFC
 * tag through connect, transceive and close.
 */
package com.ralnevio.documentreader.api.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class IsoDepUniversalWrapper implements IUniversalNfcTag {
    private final IsoDep isoDep;

    public IsoDepUniversalWrapper(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public void connect() throws IOException {
        // Connects only when the tag is not already connected, so calling connect again does
        // nothing.
        if (!isoDep.isConnected()) isoDep.connect();
    }

    @Override
    public byte[] transceive(byte[] command) throws IOException {
        return isoDep.transceive(command);
    }

    @Override
    public void close() throws IOException {
        isoDep.close();
    }
}

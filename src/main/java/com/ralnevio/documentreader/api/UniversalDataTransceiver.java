package com.ralnevio.documentreader.api;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.io.IOException;

// Passes the core's commands to the chip being read and the chip's answers back.
class UniversalDataTransceiver {
    IUniversalNfcTag nfcTag;

    byte[] transceive(byte[] command) throws IOException {
        return nfcTag.transceive(command);
    }
}

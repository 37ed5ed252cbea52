package com.ralnevio.documentreader.api.nfc;

import java.io.IOException;

// Stands for a tag that its own owner connects; the chip is reached through UniversalDataTransceiver.nfcTag.
public class EmptyTag implements IUniversalNfcTag {
    @Override
    public void connect() {
    }

    @Override
    public byte[] transceive(byte[] command) throws IOException {
        throw new IOException("No tag");
    }

    @Override
    public void close() {
    }
}

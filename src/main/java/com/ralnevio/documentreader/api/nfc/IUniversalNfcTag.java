package com.ralnevio.documentreader.api.nfc;

import java.io.IOException;

// A contactless chip that takes ISO 7816 commands (APDUs) and returns the chip's answers.
public interface IUniversalNfcTag {
    void connect() throws IOException;

    byte[] transceive(byte[] command) throws IOException;

    void close() throws IOException;
}

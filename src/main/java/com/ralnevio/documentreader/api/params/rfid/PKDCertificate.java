package com.ralnevio.documentreader.api.params.rfid;

// A certificate from a public key directory, for the chip's passive authentication.
public class PKDCertificate {
    public byte[] binaryData;
    public int resourceType;

    public PKDCertificate(byte[] binaryData, int resourceType) {
        this.binaryData = binaryData;
        this.resourceType = resourceType;
    }
}

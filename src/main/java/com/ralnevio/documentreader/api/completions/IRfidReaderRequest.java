package com.ralnevio.documentreader.api.completions;

// Registered with readRFID/startRFIDReader; this build asks the client for nothing while reading the chip.
public interface IRfidReaderRequest {
}

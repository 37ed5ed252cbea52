/*
 * The error passed to completions, with an integer code kept next to the message; toString shows
 * both.
 */
package com.ralnevio.documentreader.api.errors;

// Codes: 0 out of memory, 1 state error, 2 null argument.
public class DocumentReaderException extends Exception {
    private final int errorCode;

    public DocumentReaderException(int code, String msg) {
        super(msg);
        errorCode = code;
    }

    /**
     * There is no message, so toString prints "null" after the code.
     */
    public DocumentReaderException(int code) {
        errorCode = code;
    }

    /**
     * A wrapped cause always gets code 1, and its message is taken from the cause's toString.
     */
    public DocumentReaderException(Throwable cause) {
        super(cause);
        errorCode = 1;
    }

    @Override
    public String toString() {
        return "DocumentReaderException(" + errorCode + "): " + getMessage();
    }
}

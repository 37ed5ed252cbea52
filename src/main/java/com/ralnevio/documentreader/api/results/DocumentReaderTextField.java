/*
 * One recognized text value, matched by its fieldType and lcid.
 */
package com.ralnevio.documentreader.api.results;

public class DocumentReaderTextField {
    public int fieldType;
    public int lcid;
    public String value;
}

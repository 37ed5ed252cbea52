/*
 * The text fields that DocumentReaderResults searches by type and lcid.
 */
package com.ralnevio.documentreader.api.results;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderTextResult {
    public final List<DocumentReaderTextField> fields = new ArrayList<>();
}

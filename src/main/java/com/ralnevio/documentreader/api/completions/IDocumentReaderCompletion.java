package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

// Actions: 1 completed, 2 cancelled, 3 error; other values are intermediate (0: still processing).
public interface IDocumentReaderCompletion {
    void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error);
}

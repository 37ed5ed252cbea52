/*
 * Receives the preparation progress as a percentage, then the final status and an error if
 * preparation failed.
 */
package com.ralnevio.documentreader.api.completions;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;

public interface IDocumentReaderPrepareCompletion {
    void onPrepareProgressChanged(int progressPercent);

    void onPrepareCompleted(boolean status, DocumentReaderException error);
}

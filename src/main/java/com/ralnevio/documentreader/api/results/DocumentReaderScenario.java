/*
 * Names one processing scenario; the name is its only data.
 */
package com.ralnevio.documentreader.api.results;

public class DocumentReaderScenario {
    public String name;
}

/*
 * A scenario's name together with whether it uses the UV torch.
 */
package com.ralnevio.documentreader.api.results;

public class DocumentReaderScenarioFull {
    public String name;
    public boolean uvTorch;
}

/*
 * Carries the storage and application paths given at initialization and writes them into a JSON
 * object for the core.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONObject;

public class InitParam {
    private final String storagePath;
    private final String applicationPath;

    public InitParam(String storagePath, String applicationPath) {
        this.storagePath = storagePath;
        this.applicationPath = applicationPath;
    }

    /**
     * A null path is left out, because JSONObject.put removes a key whose value is null.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        Common.safePutKeyValue(o, "storagePath", storagePath);
        Common.safePutKeyValue(o, "applicationPath", applicationPath);
        return o;
    }
}

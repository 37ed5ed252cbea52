package com.ralnevio.documentreader.api.params;

import android.graphics.Rect;

import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;

// A face the client located on the document, handed to the core with the process params.
public class FaceMetaData {
    public int ID;
    public Rect bounds;

    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();
        Common.safePutKeyValue(o, "ID", ID);
        if (bounds != null) Common.safePutKeyValue(o, "bounds",
                new JSONArray().put(bounds.left).put(bounds.top).put(bounds.right).put(bounds.bottom));
        return o;
    }
}

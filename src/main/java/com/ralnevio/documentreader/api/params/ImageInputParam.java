/*
 * Describes a raw image handed over for processing: its size, its pixel format and capture
 * details, with the size and format written to JSON for the core.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONObject;

// type: 254 = RGBA pixels (4 bytes each), 17 = NV21 camera frame (android.graphics.ImageFormat.NV21).
public class ImageInputParam {
    public int width;
    public int height;
    public int type;
    public int cameraType;
    public boolean uvTorchEnabled;

    public ImageInputParam(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /**
     * Only width, height and type are serialized; cameraType and uvTorchEnabled stay on the Java
     * side.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        Common.safePutKeyValue(o, "width", width);
        Common.safePutKeyValue(o, "height", height);
        Common.safePutKeyValue(o, "type", type);
        return o;
    }
}

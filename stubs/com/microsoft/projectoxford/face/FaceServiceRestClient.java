// Stand-in for the face service client (com.microsoft.projectoxford.face): calls the face endpoint over HTTP.
package com.microsoft.projectoxford.face;

import android.text.TextUtils;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.FaceRectangle;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Posts the image, or the two face ids as JSON, to the endpoint with the subscription key header
 * and reads the JSON reply; a status of 400 or more, or a reply that does not parse, becomes an
 * IOException. The public client also fills each Face with the landmarks and attributes it asks
 * for, but this one sends those flags and keeps only the face id and rectangle.
 */
public class FaceServiceRestClient implements FaceServiceClient {
    private final String endpoint, subscriptionKey;

    public FaceServiceRestClient(String endpoint, String subscriptionKey) {
        this.endpoint = endpoint;
        this.subscriptionKey = subscriptionKey;
    }

    @Override
    public Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks, String[] returnFaceAttributes) throws IOException {
        String query = "?returnFaceId=" + returnFaceId + "&returnFaceLandmarks=" + returnFaceLandmarks
                + (returnFaceAttributes == null ? "" : "&returnFaceAttributes=" + TextUtils.join(",", returnFaceAttributes));
        try {
            JSONArray list = new JSONArray(post("/detect" + query, "application/octet-stream", readAll(image)));
            Face[] faces = new Face[list.length()];
            for (int i = 0; i < faces.length; i++) {
                JSONObject o = list.getJSONObject(i), r = o.getJSONObject("faceRectangle");
                faces[i] = new Face();
                faces[i].faceId = o.has("faceId") ? UUID.fromString(o.getString("faceId")) : null;
                faces[i].faceRectangle = new FaceRectangle();
                faces[i].faceRectangle.left = r.getInt("left");
                faces[i].faceRectangle.top = r.getInt("top");
                faces[i].faceRectangle.width = r.getInt("width");
                faces[i].faceRectangle.height = r.getInt("height");
            }
            return faces;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public VerifyResult verify(UUID faceId1, UUID faceId2) throws IOException {
        try {
            String body = new JSONObject().put("faceId1", faceId1.toString()).put("faceId2", faceId2.toString()).toString();
            JSONObject o = new JSONObject(post("/verify", "application/json", body.getBytes("UTF-8")));
            VerifyResult result = new VerifyResult();
            result.isIdentical = o.getBoolean("isIdentical");
            result.confidence = o.getDouble("confidence");
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String post(String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String reply = in == null ? "" : new String(readAll(in), "UTF-8");
            if (code >= 400) throw new IOException("Face service error " + code + ": " + reply);
            return reply;
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}

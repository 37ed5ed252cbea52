/*
 * Sends form-encoded POSTs to the server URL plus a route and passes the parsed JSON reply to an
 * ApiResponse. validateSimDetails sends only the mobile number. uploadData reads the registration
 * fields and SIM info from AppPreferences and the two photo paths from SessionManager. Both go
 * through post, which base64-encodes the photo files into the field map on a background task,
 * writes the body, and reports either the JSON or an error string.
 */
package com.elnetro.simregistration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.elnetro.simregistration.common.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Calls to the registration server (R.string.server_url): form-encoded POSTs answered with JSON. */
public class ApiRequest {
    private static final int TIMEOUT_MS = 30000;
    /**
     * Preference keys sent as form fields under the same names; a key never saved is sent as an
     * empty string, since getStringValue defaults to "".
     */
    private static final String[] REGISTRATION_KEYS = {"firstname", "lastname", "email", "dob", "documentType",
            "idnumber", "expiryDate", "mobile_no", "failure_by_gov", "failed_reason"};
    private static ApiRequest mInstance;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls create only
     * one.
     */
    public static synchronized ApiRequest instance() {
        if (mInstance == null) {
            mInstance = new ApiRequest();
        }
        return mInstance;
    }

    public void validateSimDetails(String number, ApiResponse response) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("mobileno", number);
        // An empty photo map means no file fields are added.
        post("sim/check", fields, new LinkedHashMap<String, String>(), response);
    }

    public void uploadData(Context context, ApiResponse response) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String key : REGISTRATION_KEYS) {
            fields.put(key, AppPreferences.instance().getStringValue(key));
        }
        fields.put("sim", AppPreferences.instance().getStringValue(AppPreferences.SIM_INFO));
        Map<String, String> photos = new LinkedHashMap<>();
        // These entries hold file paths; post replaces them with the files' contents.
        photos.put("id_proof", SessionManager.getString("id_proff_path", context));
        photos.put("selfie", SessionManager.getString("selfi_profilepic", context));
        post("sim/upload", fields, photos, response);
    }

    // Sends the fields (and the photo files, base64) off the main thread; the callback runs on the main thread.
    private void post(String route, final Map<String, String> fields, final Map<String, String> photos, final ApiResponse response) {
        // The route is appended as is, so server_url has to end with the path separator for
        // "sim/check" to form a proper path.
        final String url = AppController.getAppContext().getString(R.string.server_url) + route;
        new AsyncTask<Void, Void, JSONObject>() {
            // Set in doInBackground and read in onPostExecute; stays -1 when the request fails
            // before a response code arrives.
            int code = -1;
            String error;

            @Override
            protected JSONObject doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    for (Map.Entry<String, String> photo : photos.entrySet()) {
                        File file = new File(photo.getValue());
                        // A path that is not an existing file, including an empty one, is sent as
                        // an empty value rather than failing. Photos are put into the caller's
                        // LinkedHashMap, so they follow the text fields in the body.
                        fields.put(photo.getKey(), file.isFile() ? Base64.encodeToString(read(new FileInputStream(file)), Base64.NO_WRAP) : "");
                    }
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        // "&" goes before every pair but the first; keys and values are
                        // URL-encoded as UTF-8, e.g. a space becomes "+".
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Enabling output makes HttpURLConnection send a request body as a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getInputStream throws for 4xx/5xx statuses, so those end in ErrorResponse
                    // with the code already set; a body that is not JSON fails the same way.
                    code = connection.getResponseCode();
                    return new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
                } catch (Exception e) {
                    error = e.toString();
                    Logger.print("ApiRequest", url + ": " + error);
                    return null;
                } finally {
                    // Runs on both the success and the error path, after the return value is
                    // computed.
                    if (connection != null) connection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A null result marks any failure, so code may be -1 here when no response
                // arrived.
                if (result != null) response.HandleResponse(code, result);
                else response.ErrorResponse(code, error);
            }
        }.execute();
    }

    /**
     * Reads the whole stream and then closes it, so callers need not close the file or response
     * stream.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}

/*
 * Runs one recognition pass of the core on either one image or an array of CoreImageData in the
 * background, parses the core's JSON into DocumentReaderResults, and reports to the completion on
 * the main thread. A null reply or a parsing failure becomes action 3 with an error and no
 * results. Only a finished pass (action 1) replaces the shared results in DocumentReader, so
 * intermediate frames leave the last complete read in place. The finished flag lets callers check
 * whether the task has ended, whether it completed or was cancelled.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;
import com.ralnevio.documentreader.api.results.DocumentReaderTextResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Runs the core off the main thread. Action 1: processing finished (document read), 0: a frame without a
// document yet, 3: error. The map holds "action" (Integer), "results" and "error".
class RecognitionTask extends AsyncTask<Void, Object, Map<String, Object>> {
    private final byte[] image;
    private final CoreImageData[] images;
    private final ImageInputParam param;
    private final int operation;
    private final IDocumentReaderCompletion completion;
    /**
     * Volatile because it is set on the main thread and may be read by isFinished from another
     * thread.
     */
    private volatile boolean finished;

    RecognitionTask(byte[] image, ImageInputParam param, int operation, IDocumentReaderCompletion completion) {
        this(image, null, param, operation, completion);
    }

    RecognitionTask(CoreImageData[] images, ImageInputParam param, int operation, IDocumentReaderCompletion completion) {
        this(null, images, param, operation, completion);
    }

    /**
     * Exactly one of image and images is non-null, chosen by the public constructor;
     * doInBackground checks images first.
     */
    private RecognitionTask(byte[] image, CoreImageData[] images, ImageInputParam param, int operation, IDocumentReaderCompletion completion) {
        this.image = image;
        this.images = images;
        this.param = param;
        this.operation = operation;
        this.completion = completion;
    }

    boolean isFinished() {
        return finished;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        String json = images != null ? reader.process(images, param, operation) : reader.process(image, param, operation);
        Map<String, Object> result = new HashMap<>();
        try {
            if (json == null) throw new DocumentReaderException(1, "Processed core data cannot be null");
            JSONObject core = new JSONObject(json);
            // Results are stored before the action, so if parsing throws, the map holds no results
            // and the catch sets action 3. For {"processingFinished":1} the action is 1; a missing
            // key or any other value gives 0.
            result.put("results", parseResults(core));
            result.put("action", core.optInt("processingFinished") == 1 ? 1 : 0);
        } catch (Exception e) {
            result.put("action", 3);
            // A DocumentReaderException, such as the null-reply one above, is passed on as is;
            // anything else, such as a JSONException, is wrapped.
            result.put("error", e instanceof DocumentReaderException ? e : new DocumentReaderException(e));
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        finished = true;
        // The unboxing is safe here because both branches of doInBackground put an action.
        int action = (Integer) result.get("action");
        DocumentReaderResults results = (DocumentReaderResults) result.get("results");
        if (action == 1) DocumentReader.Instance().documentReaderResults = results;
        completion.onCompleted(action, results, (DocumentReaderException) result.get("error"));
    }

    @Override
    protected void onCancelled(Map<String, Object> result) {
        // On cancellation only the flag is set; the completion is not called and the shared
        // results stay unchanged.
        finished = true;
    }

    // The core's JSON: textResult.fields [{fieldType, lcid, value}], graphicResult.fields [{fieldType,
    // image: base64 JPEG/PNG}], chipPage.
    static DocumentReaderResults parseResults(JSONObject json) throws JSONException {
        DocumentReaderResults results = new DocumentReaderResults();
        // A missing chipPage gives 0.
        results.chipPage = json.optInt("chipPage");
        JSONObject text = json.optJSONObject("textResult");
        if (text != null) {
            results.textResult = new DocumentReaderTextResult();
            JSONArray fields = text.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.getJSONObject(i);
                DocumentReaderTextField field = new DocumentReaderTextField();
                field.fieldType = f.getInt("fieldType");
                field.lcid = f.optInt("lcid");
                field.value = f.getString("value");
                results.textResult.fields.add(field);
            }
        }
        JSONObject graphic = json.optJSONObject("graphicResult");
        // With no graphicResult an empty array stands in, so the loop below does nothing; a
        // graphicResult without "fields" throws instead.
        JSONArray fields = graphic == null ? new JSONArray() : graphic.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            // Invalid Base64 throws an IllegalArgumentException, which ends up as action 3; bytes
            // that are not a readable image make BitmapFactory return null, which is stored as the
            // field's bitmap.
            byte[] bytes = Base64.decode(fields.getJSONObject(i).getString("image"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A repeated fieldType replaces the earlier bitmap, so the last image of that type is
            // kept.
            results.graphicFields.put(fields.getJSONObject(i).getInt("fieldType"), bitmap);
        }
        return results;
    }
}

/*
 * Sends the licence bytes and the reader's storage and application paths to the core on a
 * background thread, then, on the main thread, copies the core's JSON reply into the shared
 * DocumentReader singleton: licence, init response, version and scenario lists. doInBackground
 * only stores the reply or the exception in fields, and onPostExecute turns them into either a
 * failure or a ready reader. The completion can be replaced through setNewCompletion while the
 * task runs, and the last one set gets the result.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;

import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// Hands the licence to the core; the reader becomes ready only when the core accepts it.
class InitTask extends AsyncTask<Void, Object, Void> {
    static final int OP_INIT = 12100;
    private final Context context;
    private final byte[] license;
    /**
     * Volatile because setNewCompletion may run on another thread than onPostExecute, which reads
     * this on the main thread.
     */
    private volatile IDocumentReaderInitCompletion completion;
    /**
     * Written in the background and read in onPostExecute; if Process throws or returns text that
     * is not valid JSON, this stays null and failure holds the exception.
     */
    private JSONObject reply;
    private Exception failure;

    InitTask(Context context, byte[] license, IDocumentReaderInitCompletion completion) {
        // Kept as the application context because the task can outlive the caller; it is used only
        // for the NFC adapter lookup.
        this.context = context.getApplicationContext();
        this.license = license;
        this.completion = completion;
    }

    void setNewCompletion(IDocumentReaderInitCompletion completion) {
        this.completion = completion;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        JSONObject params = new JSONObject();
        Common.safePutKeyValue(params, "initParam", new InitParam(reader.storagePath, reader.applicationPath).toJson());
        try {
            reply = new JSONObject(reader.coreWrapper.Process(OP_INIT, license, params.toString()));
        } catch (Exception e) {
            failure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        DocumentReader reader = DocumentReader.Instance();
        // With no reply or no "license" object, the error wraps failure, which is null when the
        // reply parsed but lacked that object. With {"license":{"valid":false,"error":"expired"}}
        // the error is code 1 with message "expired".
        JSONObject lic = reply == null ? null : reply.optJSONObject("license");
        if (lic == null || !lic.optBoolean("valid")) {
            reader.documentReaderStatus = "Not initialized";
            completion.onInitCompleted(false, lic == null ? new DocumentReaderException(failure)
                    : new DocumentReaderException(1, lic.optString("error")));
            return;
        }
        License license = new License();
        license.rfidAvailable = lic.optBoolean("rfidAvailable");
        reader.license = license;
        JSONObject init = reply.optJSONObject("initResponse");
        InitializationResponse response = new InitializationResponse();
        // A missing "initResponse" leaves both flags false.
        response.rfidAvailable = init != null && init.optBoolean("rfidAvailable");
        response.showLogo = init != null && init.optBoolean("showLogo");
        reader.initializationResponse = response;
        JSONObject ver = reply.optJSONObject("version");
        // A missing "version" leaves reader.version as it was before.
        if (ver != null) {
            reader.version = new DocReaderVersion();
            reader.version.api = ver.optString("api");
            reader.version.core = ver.optString("core");
            reader.version.database = ver.optString("database");
        }
        JSONArray scenarios = reply.optJSONArray("scenarios");
        // availableScenarios is cleared in place but the full list is replaced; both are filled in
        // the same order, so index i names the same scenario in each, and a missing "scenarios"
        // array leaves both empty.
        reader.availableScenarios.clear();
        reader.availableScenariosFull = new ArrayList<>();
        for (int i = 0; scenarios != null && i < scenarios.length(); i++) {
            JSONObject s = scenarios.optJSONObject(i);
            DocumentReaderScenario scenario = new DocumentReaderScenario();
            DocumentReaderScenarioFull full = new DocumentReaderScenarioFull();
            scenario.name = full.name = s.optString("name");
            full.uvTorch = s.optBoolean("uvTorch");
            reader.availableScenarios.add(scenario);
            reader.availableScenariosFull.add(full);
        }
        reader.isNativeNfcAvailable = NfcAdapter.getDefaultAdapter(context) != null;
        reader.documentReaderStatus = "Ready";
        // Readiness is set only after every field above is filled, so a caller that sees it ready
        // also sees the new licence, version and scenarios.
        reader.setDocumentReaderIsReady(true);
        completion.onInitCompleted(true, null);
    }
}

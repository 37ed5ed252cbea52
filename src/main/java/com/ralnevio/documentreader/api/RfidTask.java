/*
 * Reads a chip in the background: it connects the tag, builds the core's input from the process
 * params plus the RFID scenario, runs the core's chip-reading operation and parses the JSON it
 * returns. Notifications 1 and 2 go out through publishProgress, so they reach
 * sendRfidNotification on the main thread. The outcome is collected into a map with the keys
 * "action", "results" and "error", and onPostExecute passes it to notifyRfidClient. The tag is
 * closed in every case.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.RfidScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Reads the chip: connects the tag, has the core read it (the core's commands reach the chip through
// DocumentReader.universalDataTransceiver) and reports through notifyRfidClient. Action 1 read, 3 error.
class RfidTask extends AsyncTask<Void, Object, Map<String, Object>> {
    // RFID notifications (no bundle): the chip is connected and reading starts; the chip has been read.
    static final int NOTIFICATION_CHIP_CONNECTED = 1, NOTIFICATION_CHIP_READ = 2;
    // The core's chip-reading operation.
    static final int OP_READ_CHIP = 12201;
    private final IUniversalNfcTag tag;

    RfidTask(IUniversalNfcTag tag) {
        this.tag = tag;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... voids) {
        DocumentReader reader = DocumentReader.Instance();
        Map<String, Object> result = new HashMap<>();
        try {
            // Notification 1 is sent only after the connect succeeds, so a failed connect leads
            // straight to action 3.
            tag.connect();
            publishProgress(NOTIFICATION_CHIP_CONNECTED);
            RfidScenario scenario = reader.rfidScenario();
            // The scenario is nested as "rfidScenario" inside the process params, e.g.
            // {"scenario":…,"rfidScenario":{"mrz":…,"pacePasswordType":1}}; JSONObject.put drops a
            // key whose value is null.
            JSONObject input = new JSONObject(reader.getProcessParams(null)).put("rfidScenario", new JSONObject()
                    .put("mrz", scenario.getMrz()).put("password", scenario.getPassword())
                    .put("pacePasswordType", scenario.getPacePasswordType()));
            String output = reader.coreWrapper.Process(OP_READ_CHIP, null, input.toString());
            // A null or empty answer from the core is turned into a code 1 error, so it is handled
            // the same way as any other failure.
            if (output == null || output.isEmpty()) throw new DocumentReaderException(1, "The chip could not be read");
            DocumentReaderResults results = RecognitionTask.parseResults(new JSONObject(output));
            publishProgress(NOTIFICATION_CHIP_READ);
            result.put("action", 1);
            result.put("results", results);
        } catch (Exception e) {
            RegulaLog.d(e);
            result.put("action", 3);
            // Every exception becomes action 3; any exception other than a DocumentReaderException
            // is wrapped, which gives it code 1.
            result.put("error", e instanceof DocumentReaderException ? e : new DocumentReaderException(e));
        } finally {
            // Closing runs after success and after failure alike, and a failure to close is only
            // logged so it cannot replace the result.
            try {
                tag.close();
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        DocumentReader.Instance().sendRfidNotification((Integer) values[0], null);
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        // The missing key gives null: no results on error and no error on success.
        DocumentReader.Instance().notifyRfidClient((Integer) result.get("action"),
                (DocumentReaderResults) result.get("results"), (DocumentReaderException) result.get("error"));
    }
}

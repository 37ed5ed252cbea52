/*
 * Shows a prompt while it waits for a contactless chip, then hands the chip to
 * DocumentReader.readRFID and passes the outcome to notifyClient before closing. NFC tag dispatch
 * is switched on in onResume and off in onPause, so tags are only caught while this screen is in
 * front. The screen also closes when a "finishActivity" broadcast arrives, and it reports action 2
 * when the user backs out.
 */
package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

// Started by startRFIDReader: waits for the document's chip, reads it and reports to the client's completion.
public class RfidActivity extends Activity {
    private NfcAdapter nfcAdapter;

    /**
     * Lets other code close this screen by sending the "finishActivity" broadcast; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("Place the phone on the document");
        setContentView(hint);
        IntentFilter filter = new IntentFilter("finishActivity");
        // RECEIVER_NOT_EXPORTED, available from Android 13, keeps other apps from delivering the
        // finish broadcast; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(finishReceiver, filter);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without NFC hardware the client gets action 3 with error code 1 at once, and the null
        // adapter makes onResume and onPause skip their dispatch calls.
        if (nfcAdapter == null) {
            DocumentReader.Instance().notifyClient(3, null, new DocumentReaderException(1, "NFC is not available"));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null) return;
        // Chips that come near while this screen is in front are delivered to onNewIntent.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The PendingIntent must be mutable from Android 12 on, because the system writes the tag
        // extra into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Only tags offering IsoDep are dispatched here.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                new String[][]{{IsoDep.class.getName()}});
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch has to be disabled before the activity leaves the foreground, since the adapter
        // keeps it tied to this activity.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag extra is filled in by the foreground dispatch set up in onResume.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        DocumentReader.Instance().readRFID(IsoDep.get(tag), new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                DocumentReader.Instance().notifyClient(action, results, error);
                // The screen closes after the first completion it receives.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out reports action 2 (cancelled) with no results before the screen closes.
        DocumentReader.Instance().notifyClient(2, null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered before the NFC check in onCreate, so it is registered here
        // even when there is no adapter.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}

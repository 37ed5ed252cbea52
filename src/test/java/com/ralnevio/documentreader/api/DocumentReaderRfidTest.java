/*
 * Tests chip reading through the shared DocumentReader, both with readRFID on a chip that cannot
 * answer and with startRFIDReader, which opens RfidActivity and reads a tag delivered to it by an
 * NFC intent. AsyncTasks are queued into tasks instead of running, so runTasks decides when the
 * background read happens, then idles the main looper so that posted completions run. NFC is
 * declared present through the shadow package manager, and the mock IsoDep answers from a preset
 * queue.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderRfidTest {
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Object> got = new ArrayList<>();
    /**
     * Each completion adds two entries, the action and then the results, so got.get(0) is the
     * first action and got.get(1) its results.
     */
    private final IDocumentReaderCompletion completion = (action, results, error) -> {
        got.add(action);
        got.add(results);
    };

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        DocumentReader.checkNativeWrapper(app);
        DocumentReader.Instance().setDocumentReaderIsReady(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    // The chip answers SELECT application, SELECT EF.DG1, then DG1 (61 5B {5F1F 58 MRZ}) in two READ BINARYs.
    private static void chipAnswers(IsoDep isoDep) {
        byte[] dg1 = ("a[_\u001FX" + MRZ).getBytes(StandardCharsets.US_ASCII);
        ((ShadowIsoDep) Shadow.extract(isoDep)).setTransceiveResponseQueue(new ArrayDeque<>(Arrays.asList(
                ok(dg1, 0, 0), ok(dg1, 0, 0), ok(dg1, 0, 4), ok(dg1, 4, dg1.length))));
    }

    /**
     * Builds a response: data[from..to) followed by the status bytes 90 00, which ISO 7816 uses
     * for success. copyOfRange pads with zeros when to + 2 passes the array's end, and those slots
     * are then overwritten; ok(dg1, 0, 0) is just 90 00, and ok(dg1, 0, 4) is six bytes.
     */
    private static byte[] ok(byte[] data, int from, int to) {
        byte[] answer = Arrays.copyOfRange(data, from, to + 2);
        answer[to - from] = (byte) 0x90;
        answer[to - from + 1] = 0;
        return answer;
    }

    private void runTasks() {
        for (Runnable task : tasks) task.run();
        tasks.clear();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Follows the intent startRFIDReader just sent and checks that the set-up RfidActivity enabled
     * NFC dispatch for itself.
     */
    private ActivityController<RfidActivity> openedReader() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RfidActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RfidActivity> controller = Robolectric.buildActivity(RfidActivity.class, started).setup();
        assertSame(controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());
        return controller;
    }

    @Test
    public void readRfidReportsAChipThatFails() {
        // An IsoDep with no responses set makes the read fail; the first recorded entry must be
        // action 3.
        DocumentReader.Instance().readRFID(ShadowIsoDep.newInstance(), completion);
        runTasks();
        assertEquals(3, got.get(0));
    }

    @Test
    public void rfidReaderReadsDiscoveredChipAndClosesOnBackOrStop() {
        List<Integer> notifications = new ArrayList<>();
        DocumentReader.Instance().startRFIDReader(app, completion, null, (n, bundle) -> notifications.add(n));
        ActivityController<RfidActivity> reader = openedReader();
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{3 /* ISO-DEP */}, new Bundle[]{new Bundle()}, 0);
        reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The IsoDep is taken by reflection from the reader's own tag wrapper, because that is the
        // object it will talk to; answers must be queued before runTasks starts the read.
        chipAnswers(ReflectionHelpers.getField(DocumentReader.Instance().universalDataTransceiver.nfcTag, "isoDep"));
        runTasks();
        assertEquals(Arrays.asList(1, 2), notifications);
        assertEquals(1, got.get(0));
        assertEquals("ERIKSSON", ((DocumentReaderResults) got.get(1)).getTextFieldValueByType(8));
        assertTrue(reader.get().isFinishing());

        got.clear();
        DocumentReader.Instance().startRFIDReader(app, completion);
        reader = openedReader();
        // Back reports action 2 at once, without running any tasks.
        reader.get().onBackPressed();
        assertEquals(2, got.get(0));
        assertTrue(reader.get().isFinishing());

        DocumentReader.Instance().startRFIDReader(app, completion);
        reader = openedReader();
        // stopRFIDReader finishes the open reader once the main looper runs.
        DocumentReader.Instance().stopRFIDReader(app);
        ShadowLooper.idleMainLooper();
        assertTrue(reader.get().isFinishing());
    }
}

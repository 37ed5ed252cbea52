/*
 * Tests the DocumentReader singleton's recognition, session and database features with bitmaps
 * that carry an ICAO specimen MRZ as a barcode, and with a database served by the local stub
 * registration server. Outcome and Prepared record what the callbacks receive and set a done flag
 * that await polls. Because the reader is one shared instance, its ready flag, results and the
 * AsyncTask executor carry over between calls, so each test sets what it needs first.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderTest {
    // ICAO 9303 specimens
    public static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DocumentReader reader = DocumentReader.Instance();

    // A white "document" 640x400 with the text as a barcode on it.
    public static Bitmap barcoded(String text, BarcodeFormat format) throws Exception {
        // The 300x200 matrix is drawn with its corner at (300, 150), covering x 300–599 and y
        // 150–349 of the 640x400 page, with white around it.
        BitMatrix m = new MultiFormatWriter().encode(text, format, 300, 200);
        Bitmap b = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) b.setPixel(x + 300, y + 150, Color.BLACK);
        return b;
    }

    /**
     * Polls up to 1000 times, 10 ms apart, idling the main looper each time so a completion posted
     * there can run; after about 10 s the assertion fails.
     */
    public static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("completion called", done[0]);
    }

    static class Outcome implements IDocumentReaderCompletion {
        final List<Integer> actions = new ArrayList<>();
        /**
         * A one-element array, so that await polls the very flag the callback sets.
         */
        final boolean[] done = {false};
        DocumentReaderResults results;
        DocumentReaderException error;

        @Override
        public void onCompleted(int action, DocumentReaderResults r, DocumentReaderException e) {
            actions.add(action);
            results = r;
            error = e;
            done[0] = true;
        }
    }

    @Test
    public void recognitionReadsTheBarcodedMrzBehindTheLicence() throws Exception {
        ReaderTestHelper.markReady(app);
        Outcome out = new Outcome();
        reader.recognizeImage(barcoded(TD3, BarcodeFormat.QR_CODE), out);
        await(out.done);
        assertEquals(Integer.valueOf(1), out.actions.get(0));
        // The same object, not a copy: the reader keeps the delivered results.
        assertSame(out.results, reader.documentReaderResults);
        assertEquals("ERIKSSON", out.results.getTextFieldValueByType(8));
        assertEquals("L898902C3", out.results.getTextFieldValueByType(2));
    }

    @Test
    public void aNewPageKeepsTheResultsANewSessionClearsThemAndDeinitializeStopsTheReader() throws Exception {
        ReaderTestHelper.markReady(app);
        Outcome out = new Outcome();
        reader.recognizeImage(barcoded(TD3, BarcodeFormat.QR_CODE), out);
        await(out.done);
        reader.startNewPage();
        assertEquals("ERIKSSON", reader.documentReaderResults.getTextFieldValueByType(8));

        String session = String.valueOf(reader.videoCaptureSessionGuid);
        reader.startNewSession();
        // startNewSession clears the very object delivered earlier, so a holder of the old results
        // sees the field gone.
        assertNull(out.results.getTextFieldValueByType(8));
        // The id was turned into a string before the call, so the comparison uses the old value
        // even if the field object is replaced.
        assertNotEquals(session, reader.getVideoCaptureSessionId());

        reader.deinitializeReader();
        Outcome refused = new Outcome();
        reader.recognizeImage(barcoded(TD3, BarcodeFormat.QR_CODE), refused);
        // After deinitializeReader the refusal is immediate: action 3 is recorded before
        // recognizeImage returns, so no await is needed.
        assertEquals("[3]", refused.actions.toString());
        assertTrue(refused.error.getMessage().contains("not initialized"));
    }

    @Test
    public void anImageBehindAFrameThatReadTheDocumentGetsAction3AndTheNextImageIsRead() throws Exception {
        ReaderTestHelper.markReady(app);
        Bitmap doc = barcoded(TD3, BarcodeFormat.QR_CODE);
        Outcome frame = new Outcome(), image = new Outcome(), next = new Outcome();
        // The frame and the image are both submitted before either completes; the frame's
        // successful read makes the image behind it refused, yet a new image is read afterwards.
        assertTrue(reader.recognizeImageFrame(doc, new ImageInputParam(640, 400, 254), frame));
        reader.recognizeImage(doc, image);
        await(frame.done);
        assertEquals("[1]", frame.actions.toString());
        await(image.done);
        assertEquals("[3]", image.actions.toString());
        reader.recognizeImage(doc, next);
        await(next.done);
        assertEquals("[1]", next.actions.toString());
    }

    @Test
    public void validatorRefusesWithAction3() throws Exception {
        ReaderTestHelper.markReady(app);
        reader.setDocumentReaderIsReady(false);
        Outcome notReady = new Outcome();
        // These refusals come synchronously, so actions are checked without await.
        reader.recognizeImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), notReady);
        assertEquals("[3]", notReady.actions.toString());
        assertTrue(notReady.error.getMessage().contains("not initialized"));

        reader.setDocumentReaderIsReady(true);
        Outcome empty = new Outcome();
        reader.recognizeImage(null, empty);
        assertEquals("[3]", empty.actions.toString());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome first = new Outcome(), second = new Outcome();
        // A second showScanner while the first is open is refused with action 3 and leaves the
        // first completion untouched; stopScanner then closes the first.
        reader.showScanner(host, first);
        reader.showScanner(host, second);
        assertTrue(first.actions.isEmpty());
        assertEquals("[3]", second.actions.toString());
        reader.stopScanner(host);
    }

    static class Prepared implements IDocumentReaderPrepareCompletion {
        final List<Integer> progress = new ArrayList<>();
        final boolean[] done = {false};
        boolean ok;
        DocumentReaderException error;

        public void onPrepareProgressChanged(int p) {
            progress.add(p);
        }

        public void onPrepareCompleted(boolean status, DocumentReaderException e) {
            ok = status;
            error = e;
            done[0] = true;
        }
    }

    @Test
    public void databaseIsPreparedUpdatedCancelledAndRemovedThroughTheReader() throws Exception {
        stubserver.RegistrationServer.startIfNotRunning();
        // Removing first makes the test start without a database file, whatever earlier tests
        // left.
        reader.removeDatabase(app);
        File db = new File(reader.applicationPath, "db.dat");
        Prepared full = new Prepared();
        reader.prepareDatabase(app, "Full", full);
        await(full.done);
        assertTrue(full.ok);
        assertEquals(Integer.valueOf(100), full.progress.get(full.progress.size() - 1));
        // The stub server's "Full" database is 64 KiB, so the file's size shows the download was
        // complete.
        assertEquals(64 * 1024, db.length());

        // the reader now finds its database: no download
        Prepared found = new Prepared();
        reader.prepareDatabase(app, "Full", found);
        // A database already present completes at once, inside prepareDatabase, with no progress
        // reports.
        assertTrue(found.done[0] && found.ok && found.progress.isEmpty());
        assertTrue(reader.removeDatabase(app));
        assertFalse(db.exists());

        Prepared update = cancelledUpdate();
        assertEquals("Database download cancelled", update.error.getMessage());
        assertFalse(db.exists());
        assertFalse(new File(reader.applicationPath, "temp/db.dat").exists());

        ShadowPausedAsyncTask.overrideExecutor(null);
        Prepared unknown = new Prepared();
        reader.prepareDatabase(app, "Medium", unknown);
        await(unknown.done);
        assertFalse(unknown.ok);
        assertTrue(unknown.error.getMessage().contains("HTTP 404"));
    }

    @Test
    public void cancellingAnUpdateKeepsTheDatabaseInUse() throws Exception {
        reader.removeDatabase(app);
        File db = new File(reader.applicationPath, "db.dat");
        db.getParentFile().mkdirs();
        // A 1024-byte database is in place before the update, and cancelling must leave it there.
        Files.write(db.toPath(), new byte[1024]);
        cancelledUpdate();
        assertTrue(db.exists());
    }

    // An update of "Lite", kept queued so that the cancel comes before its end, then cancelled
    private Prepared cancelledUpdate() throws Exception {
        Prepared update = new Prepared();
        // The no-op executor drops the update's task, so the download never starts and
        // cancelDBUpdate is sure to come first.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        reader.runAutoUpdate(app, "Lite", update);
        assertTrue(reader.cancelDBUpdate());
        // A cancelled update still calls onPrepareCompleted, with ok false.
        await(update.done);
        assertFalse(update.ok);
        return update;
    }
}

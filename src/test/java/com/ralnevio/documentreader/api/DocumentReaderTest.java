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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderTest {
    // ICAO 9303 specimens
    public static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    static final String TD1 = "I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\nERIKSSON<<ANNA<MARIA<<<<<<<<<<";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DocumentReader reader = DocumentReader.Instance();

    // A white "document" 640x400 with the text as a barcode on it.
    public static Bitmap barcoded(String text, BarcodeFormat format) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, 300, 200);
        Bitmap b = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) b.setPixel(x + 300, y + 150, Color.BLACK);
        return b;
    }

    public static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("completion called", done[0]);
    }

    static class Outcome implements IDocumentReaderCompletion {
        final List<Integer> actions = new ArrayList<>();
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

    private Outcome recognize(Bitmap picture) throws Exception {
        Outcome out = new Outcome();
        reader.recognizeImage(picture, out);
        await(out.done);
        return out;
    }

    @Test
    public void recognitionReadsTheBarcodedMrzBehindTheLicence() throws Exception {
        ReaderTestHelper.markReady(app);
        Bitmap picture = barcoded(TD3, BarcodeFormat.QR_CODE);
        Outcome out = recognize(picture);
        assertEquals(Integer.valueOf(1), out.actions.get(0));
        DocumentReaderResults r = out.results;
        assertSame(r, reader.documentReaderResults);
        assertEquals("ERIKSSON", r.getTextFieldValueByType(8));
        assertEquals("ANNA MARIA", r.getTextFieldValueByType(9));
        assertEquals("L898902C3", r.getTextFieldValueByType(2));
        assertEquals("12/08/1974", r.getTextFieldValueByType(5));
        assertEquals("15/04/2012", r.getTextFieldValueByType(3));
        assertEquals(TD3.replace('\n', '^'), r.getTextFieldValueByType(51));
        assertEquals(640, r.getGraphicFieldImageByType(207).getWidth());

        Outcome none = recognize(barcoded("NO MRZ HERE", BarcodeFormat.QR_CODE));
        assertEquals(Integer.valueOf(1), none.actions.get(0));
        assertNull(none.results.textResult);
        assertNull(none.results.getGraphicFieldImageByType(207));

        // several pages: the page with the barcode gives the document
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565);
        Outcome pages = new Outcome();
        reader.recognizeImages(new Bitmap[]{blank, picture}, pages);
        await(pages.done);
        assertEquals("ERIKSSON", pages.results.getTextFieldValueByType(8));

        // frames: 0 while no document shows, 1 once it is read
        Outcome frame = new Outcome();
        assertTrue(reader.recognizeImageFrame(blank, new ImageInputParam(200, 100, 254), frame));
        await(frame.done);
        assertEquals(Integer.valueOf(0), frame.actions.get(0));
        frame = new Outcome();
        assertTrue(reader.recognizeImageFrame(picture, new ImageInputParam(640, 400, 254), frame));
        await(frame.done);
        assertEquals(Integer.valueOf(1), frame.actions.get(0));
        assertEquals("L898902C3", frame.results.getTextFieldValueByType(2));
    }

    @Test
    public void mrzFormatsCheckDigitsAndDateFormat() throws Exception {
        ReaderTestHelper.markReady(app);
        reader.processParams().dateFormat = "yyyy-MM-dd";
        try {
            DocumentReaderResults r = recognize(barcoded(TD1, BarcodeFormat.PDF_417)).results;
            assertEquals("D23145890", r.getTextFieldValueByType(2));
            assertEquals("ANNA MARIA", r.getTextFieldValueByType(9));
            assertEquals("1974-08-12", r.getTextFieldValueByType(5));
            assertEquals("2012-04-15", r.getTextFieldValueByType(3));
            // a wrong check digit (document number) is no MRZ
            assertNull(recognize(barcoded(TD3.replace("L898902C36", "L898902C35"), BarcodeFormat.QR_CODE)).results.textResult);
        } finally {
            reader.processParams().dateFormat = null;
        }
    }

    @Test
    public void validatorRefusesWithAction3() throws Exception {
        ReaderTestHelper.markReady(app);
        reader.setDocumentReaderIsReady(false);
        Outcome notReady = new Outcome();
        reader.recognizeImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), notReady);
        reader.showScanner(app, notReady);
        assertEquals("[3, 3]", notReady.actions.toString());
        assertTrue(notReady.error.getMessage().contains("not initialized"));

        reader.setDocumentReaderIsReady(true);
        Outcome empty = new Outcome();
        reader.recognizeImage(null, empty);
        reader.recognizeImages(new Bitmap[0], empty);
        reader.recognizeVideoFrame(new byte[0], null, empty);
        assertEquals("[3, 3, 3]", empty.actions.toString());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome first = new Outcome(), second = new Outcome();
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
        reader.removeDatabase(app);
        File db = new File(reader.applicationPath, "db.dat");
        Prepared full = new Prepared();
        reader.prepareDatabase(app, "Full", full);
        await(full.done);
        assertTrue(full.ok);
        assertEquals(Integer.valueOf(100), full.progress.get(full.progress.size() - 1));
        assertEquals(64 * 1024, db.length());

        // the reader now finds its database: no download
        Prepared found = new Prepared();
        reader.prepareDatabase(app, "Full", found);
        assertTrue(found.done[0] && found.ok && found.progress.isEmpty());
        assertTrue(reader.removeDatabase(app));
        assertFalse(db.exists());

        Prepared update = new Prepared();
        reader.runAutoUpdate(app, "Lite", update);
        assertTrue(reader.cancelDBUpdate());
        await(update.done);
        assertFalse(update.ok);
        assertEquals("Database download cancelled", update.error.getMessage());
        assertFalse(db.exists());
        assertFalse(new File(reader.applicationPath, "temp/db.dat").exists());

        Prepared unknown = new Prepared();
        reader.prepareDatabase(app, "Medium", unknown);
        await(unknown.done);
        assertFalse(unknown.ok);
        assertTrue(unknown.error.getMessage().contains("HTTP 404"));
    }
}

/*
 * Checks that, with manualCrop on in the shared reader's process parameters, recognizeImage first
 * opens the crop screen and reports results only after its Done control is pressed. tearDown turns
 * manualCrop off and deinitializes the singleton reader, so later tests start from the plain path.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.common.BitMatrix;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DocumentReader.Instance().processParams().manualCrop = false;
        DocumentReader.Instance().deinitializeReader();
    }

    @Test
    public void manualCropDoneRecognisesTheFramedImage() throws Exception {
        // AsyncTasks run inline on submit, so recognition finishes when Done is pressed and the
        // looper is idled, without any waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReaderTestHelper.markReady(app);
        DocumentReader.Instance().processParams().manualCrop = true;
        BitMatrix qr = CaptureActivity3Test.qr(300);
        Bitmap document = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        document.eraseColor(Color.WHITE);
        // The 300x300 code covers x 150–449 and y 50–349, leaving a white margin on every side of
        // the 600x400 page.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                if (qr.get(x, y)) document.setPixel(150 + x, 50 + y, Color.BLACK);
        final List<DocumentReaderResults> done = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentReader.Instance().recognizeImage(host, document, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                // Asserting inside the callback fails the test if the crop flow reports any action
                // other than 1.
                assertEquals(1, action);
                done.add(results);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isEmpty()); // the crop screen comes first

        Intent intent = shadowOf(app).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Done is found by position, the second child of the top view's second child, so
        // reordering the crop layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // Done
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crop.isFinishing());
        assertEquals(1, done.size());
        assertEquals("ERIKSSON", done.get(0).getTextFieldValueByType(8));
        assertEquals("L898902C3", done.get(0).getTextFieldValueByType(2));
    }
}

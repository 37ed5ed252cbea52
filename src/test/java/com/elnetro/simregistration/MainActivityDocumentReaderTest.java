package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.DocumentReaderTest;
import com.ralnevio.documentreader.api.ReaderTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDocumentReaderTest {
    @Test
    public void opensNotReadyAndSurvivesTheRefusedLicence() throws Exception {
        DocumentReader.Instance().deinitializeReader();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog init = ShadowDialog.getLatestDialog();
        assertEquals("Initializing", ((TextView) init.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // the database host is unreachable, then the core refuses the licence
        boolean[] closed = {false};
        for (int i = 0; i < 1000 && !closed[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            closed[0] = !init.isShowing();
        }
        assertTrue(closed[0]);
        assertFalse(DocumentReader.Instance().getDocumentReaderIsReady());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recognisedDocumentFillsTheFormAndKeepsTheFace() throws Exception {
        SelfiImageValidationTest.loginToFaceService();
        MainActivity.mFaceId0 = null;
        ReaderTestHelper.markReady(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DocumentReaderTest.barcoded(DocumentReaderTest.TD3, BarcodeFormat.QR_CODE).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://gallery/document.png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // a picture chosen in the gallery goes to recognizeImage with MainActivity's completion
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(uri));
        EditText first = activity.findViewById(R.id.firstname);
        SelfiImageValidationTest.await(() -> first.length() > 0);
        assertEquals("ANNA MARIA", first.getText().toString());
        assertEquals("ERIKSSON", ((EditText) activity.findViewById(R.id.lastname)).getText().toString());
        assertEquals("L898902C3", ((EditText) activity.findViewById(R.id.documentno)).getText().toString());
        assertEquals("12/08/1974", ((EditText) activity.findViewById(R.id.dob)).getText().toString());
        assertEquals("15/04/2012", ((EditText) activity.findViewById(R.id.idexpiredate)).getText().toString());
        String face = SessionManager.getString("id_proff_path", activity);
        assertTrue(face, new File(face).length() > 0);
        // the document's face goes to the face service, for the selfie check
        SelfiImageValidationTest.await(() -> MainActivity.mFaceId0 != null);
    }
}

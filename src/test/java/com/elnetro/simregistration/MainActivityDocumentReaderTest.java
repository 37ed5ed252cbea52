/*
 * Tests of MainActivity's use of the document reader. The first resets the reader singleton, so
 * the screen starts initialising it, and polls until the "Initializing" dialog closes after the
 * licence is refused. The reader then stays not ready while the activity stays open. The second
 * marks the reader ready and calls the screen's stored completion callback directly with a
 * hand-built result that has no date fields, then checks which form fields are filled.
 */
package com.elnetro.simregistration;

import static com.elnetro.simregistration.SelfiImageValidationTest.text;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.ReaderTestHelper;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.results.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDocumentReaderTest {
    @Test
    public void opensNotReadyAndSurvivesTheRefusedLicence() throws Exception {
        // Without this reset, a ready state left by another test would skip initialisation and the
        // dialog.
        DocumentReader.Instance().deinitializeReader();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog init = ShadowDialog.getLatestDialog();
        assertEquals("Initializing", ((TextView) init.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // after the database step, the core refuses the licence
        boolean[] closed = {false};
        // Polls for up to 1000 × 10 ms, idling the main looper each round so the reader's posted
        // steps can run.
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
    public void aScannedDocumentWithoutExpiryOrBirthDateFillsTheOtherFields() throws Exception {
        ReaderTestHelper.markReady(RuntimeEnvironment.getApplication());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentReaderResults results = new DocumentReaderResults();
        results.textResult = new DocumentReaderTextResult();
        // Each row is a field type code and a value. No date field is among them.
        for (Object[] f : new Object[][]{{2, "L898902C3"}, {8, "BERG"}, {9, "ANNA"}}) {
            DocumentReaderTextField field = new DocumentReaderTextField();
            field.fieldType = (int) f[0];
            field.value = (String) f[1];
            results.textResult.fields.add(field);
        }
        ((IDocumentReaderCompletion) ReflectionHelpers.getField(a, "completion")).onCompleted(1, results, null);
        assertEquals("ANNA", text(a, R.id.firstname));
        assertEquals("L898902C3", text(a, R.id.documentno));
        // Dates that are missing from the result leave their fields empty.
        assertEquals("", text(a, R.id.dob));
        assertEquals("", text(a, R.id.idexpiredate));
    }
}

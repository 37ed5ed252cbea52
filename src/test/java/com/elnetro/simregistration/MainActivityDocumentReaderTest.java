package com.elnetro.simregistration;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.ralnevio.documentreader.api.DocumentReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDocumentReaderTest {
    @Test
    public void opensNotReadyAndSurvivesTheRefusedLicence() throws Exception {
        DocumentReader.Instance().deinitializeReader();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog init = ShadowDialog.getLatestDialog();
        assertEquals("Initializing", ((TextView) init.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // after the database step, the core refuses the licence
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
}

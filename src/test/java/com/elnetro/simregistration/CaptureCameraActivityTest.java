/*
 * Robolectric tests for the MRZ capture screen. With camera and flash features faked, the first
 * test pushes preview frames and autofocus results through the shadow camera, switches the torch,
 * and pauses and resumes so the camera is reopened. It expects the screen to finish with RESULT_OK
 * only after a focus succeeds and a frame holding a QR-coded MRZ arrives. The second test builds
 * the screen with no camera feature and expects a toast and finish. The reader singleton is
 * deinitialized after each test, so the readiness that ReaderTestHelper.markReady sets does not
 * carry over.
 */
package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.ReaderTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureCameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Every media source is answered with empty media info, so any MediaPlayer the screen sets
        // up has something to load under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        DocumentReader.Instance().deinitializeReader();
    }

    @Test
    public void readsABarcodedMrzFromLiveFramesBehindTheLicence() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera 0 is opened once only to give its shadow parameters the "off" and "torch" flash
        // modes, which the light button's visibility check needs. It is released so the activity
        // can open it itself.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera torch = Camera.open(0);
        shadowOf(torch.getParameters()).setSupportedFlashModes("off", "torch");
        torch.release();
        // AsyncTasks run inline on the caller's thread, so a frame handed over in feed is
        // processed before feed returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReaderTestHelper.markReady(app);

        ActivityController<CaptureCameraActivity> c = Robolectric.buildActivity(CaptureCameraActivity.class).setup();
        CaptureCameraActivity a = c.get();
        Camera camera = CameraactivityTest.startPreview(a);
        View light = a.findViewById(R.id.lightBtn);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());

        BitMatrix qr = new QRCodeWriter().encode("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
                + "L898902C36UTO7408122F1204159ZE184226B<<<<<10", BarcodeFormat.QR_CODE, 400, 400);
        // The 400×400 QR sits at x 120–519, y 40–439. Set modules get a dark Y of 0x10 and
        // everything else a light Y of 0xEB, both with neutral chroma 0x80, packed Y<<16 | U<<8 |
        // V.
        byte[] mrzFrame = CameraactivityTest.nv21((x, y) -> x >= 120 && x < 520 && y >= 40 && y < 440
                && qr.get(x - 120, y - 40) ? 0x108080 : 0xEB8080);
        byte[] blank = CameraactivityTest.nv21((x, y) -> 0xEB8080);
        feed(camera, mrzFrame);
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        feed(camera, mrzFrame); // focus is asked for again after the failure, and left pending
        assertFalse(a.isFinishing()); // no frame is read before a successful focus

        c.pause();
        camera.getParameters().setFlashMode("off"); // the released camera's torch goes out
        c.resume();
        // The resumed activity opens a new camera, so the reference has to be fetched again.
        camera = CameraactivityTest.startPreview(a);
        // The torch that was on before the pause is switched back on for the new camera.
        assertEquals("torch", camera.getParameters().getFlashMode());
        light.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        feed(camera, blank);
        shadowOf(camera).invokeAutoFocusCallback(true, camera); // the reopened camera is asked to focus
        assertFalse(a.isFinishing());
        // Once focus has succeeded, the first QR frame is enough to finish the screen.
        feed(camera, mrzFrame);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * The same frame is delivered three times, and the main looper is idled after each one so that
     * results posted to the UI thread run.
     */
    private static void feed(Camera camera, byte[] frame) {
        for (int i = 0; i < 3; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void closesWithAMessageWithoutACamera() {
        CaptureCameraActivity a = Robolectric.buildActivity(CaptureCameraActivity.class).setup().get();
        assertEquals(a.getString(R.string.no_camera_access), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}

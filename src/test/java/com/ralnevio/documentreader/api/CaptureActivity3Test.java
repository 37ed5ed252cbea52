/*
 * Tests the document scanner end to end under Robolectric: the permission screen, camera preview
 * frames, delivery of results to the registration form, and the fragment's assist animation. setUp
 * registers a camera, makes AsyncTasks run inline and marks the reader ready; tearDown stops any
 * scanner and deinitializes the shared DocumentReader, so tests don't inherit each other's state.
 * Synthetic NV21 frames carry the MRZ as a QR code, and next() follows each start the application
 * recorded by building that activity from its intent.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnetro.simregistration.CameraactivityTest;
import com.elnetro.simregistration.MainActivity;
import com.elnetro.simregistration.SelfiImageValidationTest;
import com.elnetro.simregistration.SessionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivity3Test {
    /**
     * The two MRZ lines are joined by a newline, and the QR code encodes this whole text.
     */
    static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each action code passed to completion in call order, so a test checks both which
     * codes came and that none came twice.
     */
    private final List<Integer> actions = new ArrayList<>();
    private final IDocumentReaderCompletion completion = new IDocumentReaderCompletion() {
        @Override
        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
            actions.add(action);
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Runnable::run executes every AsyncTask synchronously when it is submitted, so results
        // are ready once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReaderTestHelper.markReady(app);
    }

    @After
    public void tearDown() {
        DocumentReader.Instance().stopScanner(app);
        DocumentReader.Instance().deinitializeReader();
    }

    static BitMatrix qr(int size) throws Exception {
        return new QRCodeWriter().encode(MRZ, BarcodeFormat.QR_CODE, size, size);
    }

    // A 640x480 NV21 preview frame, white, with the code (if any) at (120, 40) and a skin-toned face at (20, 160)
    private static byte[] frame(BitMatrix qr) {
        // The QR matrix is read relative to its (120, 40) corner, so frame pixel (125, 45) reads
        // cell (5, 5); the square spans 400 pixels, which fits a qr(400) exactly, and with qr null
        // the frame holds only white and the face.
        return CameraactivityTest.nv21((x, y) -> x >= 20 && x < 100 && y >= 160 && y < 320 ? 0x966EAA
                : qr != null && x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40) ? 0x108080 : 0xEB8080);
    }

    private <T extends Activity> T next(Class<T> type) {
        // The next start recorded by the application must be of the given type; the activity is
        // then fully set up from that same intent, extras included.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Granted camera: the permission screen passes straight on to the scanner
    private CaptureActivity3 openScanner() {
        // With the camera already granted, the permission screen finishes during setup and starts
        // the scanner, which is the next recorded intent.
        assertTrue(next(CameraPermissionsActivity.class).isFinishing());
        return next(CaptureActivity3.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scanDocumentFillsTheFormKeepsTheFaceAndCloseLeavesItAsItWas() throws Exception {
        SelfiImageValidationTest.loginToFaceService();
        // Cleared so that the final await passes only after this test's face upload sets it again.
        MainActivity.mFaceId0 = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.elnetro.simregistration.R.id.idtype).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.elnetro.simregistration.R.id.passport).performClick();

        main.findViewById(com.elnetro.simregistration.R.id.scan_doc).performClick();
        CaptureActivity3 scanner = openScanner();
        scanner.findViewById(R.id.exitBtn).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals("", text(main, com.elnetro.simregistration.R.id.firstname));

        main.findViewById(com.elnetro.simregistration.R.id.scan_doc).performClick();
        scanner = openScanner();
        // A frame with the face but no code must not end the scan; idling the looper lets any
        // result posted to the main thread run first.
        shadowOf(scanner.mCamera).invokePreviewCallback(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing()); // no document in the frame yet
        shadowOf(scanner.mCamera).invokePreviewCallback(frame(qr(400)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals("ANNA MARIA", text(main, com.elnetro.simregistration.R.id.firstname));
        assertEquals("ERIKSSON", text(main, com.elnetro.simregistration.R.id.lastname));
        assertEquals("L898902C3", text(main, com.elnetro.simregistration.R.id.documentno));
        assertEquals("12/08/1974", text(main, com.elnetro.simregistration.R.id.dob));
        assertEquals("15/04/2012", text(main, com.elnetro.simregistration.R.id.idexpiredate));
        // the document's face is kept and goes to the face service, for the selfie check
        String face = SessionManager.getString("id_proff_path", main);
        assertTrue(face, new File(face).length() > 0);
        SelfiImageValidationTest.await(() -> MainActivity.mFaceId0 != null);
    }

    @Test
    public void refusedPermissionGivesAction3AndStopScannerClosesTheNextScanner() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentReader.Instance().showScanner(host, completion);
        CameraPermissionsActivity permissions = next(CameraPermissionsActivity.class);
        // The result is handed back under the request code the screen actually used.
        int request = shadowOf(permissions).getLastRequestedPermission().requestCode;
        permissions.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The intent recorded after the refusal is created as a scanner; actions must then still
        // hold only the single code 3.
        Robolectric.buildActivity(CaptureActivity3.class, shadowOf(app).getNextStartedActivity()).create();
        assertEquals(Arrays.asList(3), actions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DocumentReader.Instance().showScanner(host, completion);
        CaptureActivity3 scanner = openScanner();
        // stopScanner closes a scanner already open once the main looper runs, and adds no
        // completion.
        DocumentReader.Instance().stopScanner(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Arrays.asList(3), actions);
    }

    @Test
    public void aSecondAssistAnimationShowsItsImageAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DocumentReader.Instance().showScanner(Robolectric.buildActivity(Activity.class).setup().get(), completion);
        CaptureActivity3 scanner = openScanner();
        RglFragmentUi ui = (RglFragmentUi) scanner.getSupportFragmentManager().getFragments().get(0);
        View image = scanner.findViewById(R.id.assistAnimationIv);
        // A small 40x40 bitmap drawable is enough to start the animation.
        BitmapDrawable drawable = new BitmapDrawable(scanner.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        assertTrue(ui.showAssistAnimation(drawable, null, null));
        // Two simulated seconds let the first animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, image.getVisibility()); // faded out and hidden
        // With the choreographer paused, no frames advance, so the second animation is checked at
        // its start: visible and fully opaque, not left hidden by the first.
        ShadowChoreographer.setPaused(true); // the next animation stays at its start
        assertTrue(ui.showAssistAnimation(drawable, null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(1f, image.getAlpha(), 0f);
    }
}

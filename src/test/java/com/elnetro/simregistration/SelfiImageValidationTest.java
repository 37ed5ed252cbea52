/*
 * Tests of the selfie check, plus static helpers other test classes use. setUp fetches the face
 * endpoint and key from the stub server and grants the camera and storage permissions. It then
 * scans a synthetic passport page with a drawn face through MainActivity,
 * CameraPermissionsActivity and CaptureActivity3, and waits until MainActivity.mFaceId0 is set.
 * takeSelfie presses Next, writes a JPEG, sets the static selfie path and pauses and resumes the
 * screen, so the selfie is compared with the document face once the spinner closes. The tests vary
 * the selfie, the document face and the detection endpoint.
 */
package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.*;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;
import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.DocumentReaderTest;
import com.ralnevio.documentreader.api.ReaderTestHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import stubserver.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class SelfiImageValidationTest {
    /** A face of radius r at (x, y); other: a different one (square, mouth above the eyes). */
    static Bitmap face(int w, int h, float x, float y, float r, boolean other) {
        // The background is light grey and the head a brown rounded rectangle 2r wide and 2.6r
        // tall. For example, r=100 at (150,200) spans x 50–250 and y 70–330. When other is set,
        // the corners are square and k=-1 flips the eyes below the centre and the mouth above it.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(Color.rgb(235, 235, 230));
        p.setColor(Color.rgb(150, 100, 80));
        c.drawRoundRect(x - r, y - 1.3f * r, x + r, y + 1.3f * r, other ? 0 : r, other ? 0 : 1.3f * r, p);
        p.setColor(Color.WHITE);
        float k = other ? -1 : 1;
        c.drawCircle(x - r / 2.5f, y - k * r / 3, r / 6, p);
        c.drawCircle(x + r / 2.5f, y - k * r / 3, r / 6, p);
        c.drawRect(x - r / 2, y + k * r / 2, x + r / 2, y + k * r / 2 + r / 6, p);
        return b;
    }

    /**
     * Writes the bitmap as quality-90 JPEG into the app's files dir, replacing any file with the
     * same name, and returns its path.
     */
    static String jpeg(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Assumes the id names a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper every 10 ms for at most 3000 rounds (30 s), then asserts the
     * condition, so a timeout fails the test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Login's SIM check: the face endpoint and key the server hands out, stored as login stores them. */
    public static void loginToFaceService() throws Exception {
        RegistrationServer.startIfNotRunning();
        final JSONObject[] r = {null};
        // Makes the same request login makes for the known number. Errors are ignored, so a
        // failure surfaces as the await timing out.
        ApiRequest.instance().validateSimDetails("436641234567", new ApiResponse() {
            public void HandleResponse(int code, JSONObject o) { r[0] = o; }
            public void ErrorResponse(int code, String e) { }
        });
        await(() -> r[0] != null);
        AppPreferences.instance().saveStringValue("endPoint", r[0].getString("faceendpoint"));
        AppPreferences.instance().saveStringValue("SubscriptionKey", r[0].getString("subscriptionkey"));
    }

    @Before
    public void setUp() throws Exception {
        loginToFaceService();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a document page (a face beside the barcoded MRZ) scanned with "Scan document": MainActivity detects its face
        MainActivity.mFaceId0 = null;
        SelfiImageValidation.selfiFilePath = null; // a photo left by the camera's test is no selfie here
        ReaderTestHelper.markReady(app);
        // Gives the scanner a camera 0 to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.idtype).performClick();
        // Passport is chosen before scanning, through the same popup the form uses.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.passport).performClick();
        main.findViewById(R.id.scan_doc).performClick();
        // Building the permissions activity from the intent the scan button started makes it start
        // the scanner, whose intent is used next.
        Robolectric.buildActivity(CameraPermissionsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity scanner = Robolectric.buildActivity(CaptureActivity3.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Bitmap page = DocumentReaderTest.barcoded(DocumentReaderTest.TD3, BarcodeFormat.QR_CODE);
        // The face is drawn over the page's top-left 300×400, beside the barcode.
        new Canvas(page).drawBitmap(face(300, 400, 150, 200, 100, false), 0, 0, null);
        shadowOf((Camera) ReflectionHelpers.getField(scanner, "mCamera")).invokePreviewCallback(CameraactivityTest.nv21((x, y) -> {
            // Converts each RGB pixel to packed Y<<16 | U<<8 | V with BT.601 weights. Rows from
            // 400 down are white. For white, Y = 255×(0.299+0.587+0.114) = 255 and U = V = 128.
            int c = y < 400 ? page.getPixel(x, y) : Color.WHITE, r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            return (int) (0.299 * r + 0.587 * g + 0.114 * b) << 16 | (int) (128 - 0.169 * r - 0.331 * g + 0.5 * b) << 8
                    | (int) (128 + 0.5 * r - 0.419 * g - 0.081 * b);
        }));
        await(() -> MainActivity.mFaceId0 != null);
    }

    /** Next opens the camera, which leaves the selfie's path; back on screen it is detected and verified. */
    private SelfiImageValidation takeSelfie(Bitmap selfie) throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<SelfiImageValidation> c = Robolectric.buildActivity(SelfiImageValidation.class).setup();
        final SelfiImageValidation a = c.get();
        a.findViewById(R.id.next_tv).performClick();
        assertEquals(Cameraactivity.class.getName(), started(a));
        // The path is set by hand after Next, because the camera activity is never run here.
        SelfiImageValidation.selfiFilePath = jpeg(selfie, "selfie.jpg");
        // Going through pause and resume makes the screen pick up the new selfie path and start
        // detection.
        c.pause().resume();
        await(() -> !a.progressDialog.isShowing());
        return a;
    }

    private static String dialogText(SelfiImageValidation a) {
        assertTrue(a.dialogBuilder.isShowing());
        return ((TextView) a.dialogBuilder.findViewById(R.id.dialog_result)).getText().toString();
    }

    @Test
    public void matchingSelfieLetsNextOpenTheReview() throws Exception {
        // Same face shape as the document's, only moved and enlarged, and the test expects it to
        // match.
        SelfiImageValidation a = takeSelfie(face(800, 800, 420, 380, 220, false));
        assertEquals(a.getString(R.string.next), text(a, R.id.next_tv));
        a.findViewById(R.id.next_tv).performClick();
        assertEquals(ValidationActivity.class.getName(), started(a));
        // "0" records that the check did not fail.
        assertEquals("0", AppPreferences.instance().getStringValue("failure_by_gov"));
    }

    @Test
    public void mismatchShowsTheDialogMarksTheFailureAndUploads() throws Exception {
        ValidationActivityTest.storeRegistration();
        // The count is taken before the selfie, so the upload this test causes is the one at that
        // index.
        int before = RegistrationServer.registrations.size();
        // With other set, the face has square corners and swapped features, and the test expects a
        // mismatch.
        SelfiImageValidation a = takeSelfie(face(800, 800, 400, 400, 200, true));
        assertEquals(a.getString(R.string.photos_mismatch), dialogText(a));
        assertEquals("1", AppPreferences.instance().getStringValue("failure_by_gov"));
        await(() -> RegistrationServer.registrations.size() > before);
        assertEquals("1", RegistrationServer.registrations.get(before).get("failure_by_gov"));
    }

    @Test
    public void withoutADocumentFaceTheNoFaceDialogShows() throws Exception {
        // Clears the document face setUp detected, so the check has nothing to compare against.
        MainActivity.mFaceId0 = null;
        SelfiImageValidation a = takeSelfie(face(800, 800, 420, 380, 220, false));
        assertEquals(a.getString(R.string.no_face_detected), dialogText(a));
        assertEquals(a.getString(R.string.Retry), text(a, R.id.next_tv));
    }

    @Test
    public void aSelfieWithoutAFaceClosesTheSpinner() throws Exception {
        // A new ARGB bitmap is fully transparent, so the selfie has no face, and validation must
        // stay false once the spinner closes.
        SelfiImageValidation a = takeSelfie(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        assertFalse(a.proof_validated);
    }

    @Test
    public void aSelfie1000WideIsSentToDetectionUnstretched() throws Exception {
        byte[][] sent = {null};
        // A one-off server on a free loopback port records the request body and answers "[]", a
        // 2-byte empty JSON array, so no face is reported.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", ex -> {
            sent[0] = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        service.start();
        // Detection requests go to this server instead of the stub.
        AppPreferences.instance().saveStringValue("endPoint", "http://127.0.0.1:" + service.getAddress().getPort());
        takeSelfie(face(1000, 800, 500, 400, 200, false));
        service.stop(0);
        Bitmap b = BitmapFactory.decodeByteArray(sent[0], 0, sent[0].length);
        // 1000×800 scaled to 600×480 keeps the 5:4 ratio (both sides × 0.6), so the image is not
        // stretched.
        assertEquals(600, b.getWidth());
        assertEquals(480, b.getHeight());
    }
}

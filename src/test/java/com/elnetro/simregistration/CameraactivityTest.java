/*
 * Robolectric test of the camera screen's selfie path. It grants camera permission, registers a
 * back and a front camera, starts Cameraactivity asking for a selfie, feeds one synthetic NV21
 * preview frame and clicks the shutter. It then checks that the screen finishes and that the JPEG
 * saved at SelfiImageValidation.selfiFilePath is 640 pixels wide, red on the left and blue on the
 * right.
 */
package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.elnetro.simregistration.common.CameraPreview;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntBinaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraactivityTest {

    /** A 640x480 NV21 frame; yuv gives 0xYYUUVV for each pixel (x, y). */
    public static byte[] nv21(IntBinaryOperator yuv) {
        // 640 × 480 × 3 / 2 = 460800 bytes: a full-size Y plane of 307200 bytes followed by
        // interleaved chroma at half the width and half the height.
        byte[] f = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                int p = yuv.applyAsInt(x, y);
                // Luma is taken from bits 16–23 of the packed value.
                f[y * 640 + x] = (byte) (p >> 16);
                // Each 2×2 block shares one chroma pair at an even offset; e.g. pixel (5, 3) maps
                // to 307200 + 1·640 + 4 = 307844.
                int uv = 640 * 480 + (y / 2) * 640 + (x & ~1);
                // NV21 stores V first, so the low byte (VV) goes to uv and UU to uv + 1; pixels in
                // the same block write the same pair here, because the colour split at x = 320 is
                // even.
                f[uv] = (byte) p;
                f[uv + 1] = (byte) (p >> 8);
            }
        return f;
    }

    /** Starts the activity on the granted camera and returns it with its preview surface created. */
    static Camera startPreview(android.app.Activity a) {
        // The preview is the holder's first child; surfaceCreated is called directly to start the
        // preview.
        CameraPreview preview = (CameraPreview) ((ViewGroup) a.findViewById(R.id.cameraPreviewHolder)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        // The activity's camera is read from its private mCamera field.
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    @Test
    public void capturesThePreviewedFrameAsTheSelfie() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 keeps the default facing, which is back; camera 1 is the front one, which the
        // selfie request must open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Cameraactivity a = Robolectric.buildActivity(Cameraactivity.class,
                new Intent().putExtra("selfi_pic", true).putExtra("picture", "1")).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = startPreview(a);
        // left half red, right half blue
        shadowOf(camera).invokePreviewCallback(nv21((x, y) -> x < 320 ? 0x525AF0 : 0x29F06E));

        ((ViewGroup) a.findViewById(R.id.cameraPreviewHolder)).getChildAt(1).performClick();

        assertTrue(a.isFinishing());
        byte[] jpeg = Files.readAllBytes(Paths.get(SelfiImageValidation.selfiFilePath));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, saved.getWidth());
        // Sampling at x = 100 and x = 540 stays well inside each half, away from the edge where
        // JPEG compression blends the two colours.
        int red = saved.getPixel(100, 240), blue = saved.getPixel(540, 240);
        // The loose thresholds allow for JPEG loss and rounding in the YUV to RGB conversion.
        assertTrue(Color.red(red) > 220 && Color.blue(red) < 40);
        assertTrue(Color.blue(blue) > 220 && Color.red(blue) < 40);
    }
}

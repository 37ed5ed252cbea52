/*
 * Opens the camera chosen by the selfi_pic extra in onResume and releases it in onPause, so it is
 * held only while visible. The preview callback keeps the latest NV21 frame in mFrame. capture
 * converts that frame through DocumentReaderApi, rotates it by CameraPreview.getPictureRotation
 * and writes it to app storage.
 */
package com.elnetro.simregistration;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elnetro.simregistration.common.CameraPreview;
import com.elnetro.simregistration.common.DocumentReaderApi;
import com.elnetro.simregistration.common.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The selfie camera opened by SelfiImageValidation ("selfi_pic" = front camera): Capture saves the
 * previewed frame as a JPEG, hands its path over in SelfiImageValidation.selfiFilePath and closes.
 */
public class Cameraactivity extends BaseActivity {

    private FrameLayout mPreviewHolder;
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    private byte[] mFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_camera);
        mPreviewHolder = findViewById(R.id.cameraPreviewHolder);
        // The button goes into the holder first; the preview is later inserted at index 0, so it
        // stays beneath the button.
        Button captureBtn = new Button(this);
        captureBtn.setText(R.string.capture);
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        mPreviewHolder.addView(captureBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        int facing = getIntent().getBooleanExtra("selfi_pic", false)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Falls back to camera 0 when no camera has the wanted facing.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Toast.makeText(getApplicationContext(), R.string.no_camera_access, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCameraPreview = new CameraPreview(this, mCamera, cameraId, new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Each frame replaces the last, so capture uses whichever arrived most recently.
                mFrame = data;
            }
        });
        mPreviewHolder.addView(mCameraPreview, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before release so no frame reaches a released camera; the
            // preview view is removed so the next onResume can add a fresh one.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            mPreviewHolder.removeView(mCameraPreview);
        }
    }

    /** Saves the last previewed frame, turned upright, as a JPEG and returns its path to the selfie screen. */
    private void capture() {
        // Nothing happens until the camera is open and a frame has arrived.
        if (mCamera == null || mFrame == null) return;
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // The bitmap has the preview's sensor-oriented size; e.g. a 1920x1080 frame with a picture
        // rotation of 270 comes out as 1080x1920 after the rotating createBitmap.
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        DocumentReaderApi.Instance().renderScriptNV21ToRGBA888(this, size.width, size.height, mFrame).copyTo(frame);
        Matrix matrix = new Matrix();
        matrix.postRotate(mCameraPreview.getPictureRotation());
        frame = Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true);
        // Each capture overwrites the same file.
        File file = new File(getFilesDir(), "selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.print("Cameraactivity", "Selfie not saved: " + e.getMessage());
            return;
        }
        SelfiImageValidation.selfiFilePath = file.getPath();
        finish();
    }
}

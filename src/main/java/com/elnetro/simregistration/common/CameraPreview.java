package com.elnetro.simregistration.common;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The camera's preview surface: once the surface exists it sets the preview size and display,
 * attaches the frame callback and starts the preview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;
    private final int mCameraId;
    private final Camera.PreviewCallback mPreviewCallback;
    private int mRotation = -1;
    private boolean mFront;

    public CameraPreview(Context context, Camera camera, int cameraId, Camera.PreviewCallback previewCallback) {
        super(context);
        mCamera = camera;
        mCameraId = cameraId;
        mPreviewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The largest size within 1920x1080, the same rule CaptureCameraActivity sizes its view by.
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (size.width <= 1920 && size.height <= 1080
                        && (best == null || (size.width >= best.width && size.height >= best.height))) {
                    best = size;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(holder);
            setCameraRotation();
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.print("CameraPreview", "Preview start failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setCameraRotation();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Turns the preview to match the display rotation and the camera's facing. */
    public void setCameraRotation() {
        int rotation = getPictureRotation();
        if (mFront) rotation = (360 - rotation) % 360;
        if (rotation != mRotation) {
            mRotation = rotation;
            mCamera.setDisplayOrientation(rotation);
        }
    }

    /** The clockwise degrees that turn a camera frame upright for the current display rotation. */
    public int getPictureRotation() {
        int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        mFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        return (mFront ? info.orientation + degrees : info.orientation - degrees + 360) % 360;
    }
}

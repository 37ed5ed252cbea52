package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

/**
 * The camera scanner: a preview under the RglFragmentUi overlay. Preview frames go to the reader
 * until a result is complete; the session ends through notifyClient (1 done, 2 closed, 3 error).
 */
public class CaptureActivity3 extends FragmentActivity implements RglFragmentUi.UICallbacks,
        Camera.PreviewCallback, SurfaceHolder.Callback {
    Camera mCamera;
    private int mCameraId;
    private SurfaceHolder mHolder;
    private RglFragmentUi mUi;
    private byte[] mLastFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean mProcessing;
    private boolean mLightOn;
    private boolean mEnded;

    // stopScanner: DocumentReader has already ended the session
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mEnded = true;
            finish();
        }
    };

    private final IDocumentReaderCompletion frameCompletion = new IDocumentReaderCompletion() {
        @Override
        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
            mProcessing = false;
            if (mUi != null) mUi.toggleLoadingInd(false);
            // Other actions are intermediate: the next frame is processed
            if (action == 1 || action == 3) endSession(action, results, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DocumentReader.DOCUMENT_READER_CALLBACK.equals(getIntent().getAction())) {
            // CameraPermissionsActivity's outcome (permission refused), passed on to the client
            endSession(getIntent().getIntExtra(DocumentReader.DOC_READER_ACTION, 3), null,
                    new DocumentReaderException(1, getIntent().getStringExtra(DocumentReader.DOC_READER_ERROR_MSG)));
            return;
        }
        mCameraId = getIntent().getIntExtra("cameraID", -1);
        if (mCameraId == -1) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && mCameraId == -1; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) mCameraId = i;
            }
        }

        RelativeLayout root = new RelativeLayout(this);
        root.setId(View.generateViewId());
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);

        // The overlay covers the whole screen in portrait layout; no insets (Left/Top/Right/Bottom 0)
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bundle args = new Bundle();
        args.putInt("Orientation", 0);
        args.putInt("Width", dm.widthPixels);
        args.putInt("Height", dm.heightPixels);
        mUi = new RglFragmentUi();
        mUi.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(root.getId(), mUi).commit();

        IntentFilter filter = new IntentFilter("finishActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEnded) return;
        try {
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            mCamera.setPreviewCallback(this);
            if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) surfaceCreated(mHolder);
        } catch (Exception e) {
            RegulaLog.d(e);
            endSession(3, null, new DocumentReaderException(e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            if (mLightOn) onButtonClicked(R.id.lightBtn); // torch and its icon off
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHolder != null) unregisterReceiver(finishReceiver); // registered on the scanning path only
    }

    @Override
    public void onBackPressed() {
        endSession(2, null, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) mCamera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mLastFrame = data;
        if (mEnded || mProcessing) return;
        mProcessing = true;
        DocumentReader.Instance().recognizeVideoFrame(data,
                new ImageInputParam(mFrameWidth, mFrameHeight, ImageFormat.NV21), frameCompletion);
    }

    @Override
    public void onUiReady() {
        float density = getResources().getDisplayMetrics().density;
        // The preview fills the screen, so the frame may use all of it
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mUi.setCameraPreviewSize(0, dm.widthPixels, dm.heightPixels);
        mUi.setCameraFrameBorderWidth((int) (4 * density));
        mUi.setCameraFrameLineLength((int) (24 * density));
        mUi.setCameraFrameVerticalPositionMultiplier(1); // centred
        mUi.setBackgroundMaskAlpha(0.5f);
        mUi.setChangeFrameBtnVisible(false);
        mUi.setCameraSwapBtnVisible(false);
        mUi.setMessageText(true, getString(R.string.strMoveToCenter));
        mUi.setMessageVisibility(true, View.VISIBLE);
        mUi.drawFrame("document", Color.WHITE);
    }

    @Override
    public void onButtonClicked(int id) {
        if (id == R.id.exitBtn) {
            endSession(2, null, null);
        } else if (id == R.id.lightBtn && mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                mLightOn = !mLightOn;
                mUi.setLightBtnImageDrawable(ContextCompat.getDrawable(this, mLightOn ? R.drawable.light_on : R.drawable.light_off));
            } catch (RuntimeException e) {
                RegulaLog.d(e); // no torch on this camera
            }
        } else if (id == R.id.captureBtn && mLastFrame != null && !mEnded) {
            // The current frame, recognised as a still image
            mProcessing = true;
            mUi.toggleLoadingInd(true);
            DocumentReader.Instance().recognizeImageFrame(new CoreImageData[]{coreImage(mLastFrame)},
                    new ImageInputParam(mFrameWidth, mFrameHeight, ImageFormat.NV21), frameCompletion);
        }
    }

    @Override
    public void onAnimationShowing(boolean isShowing) {
        // No help animations are shown by this scanner
    }

    @Override
    public void onFragmentTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_UP || mCamera == null) return;
        mUi.drawAutoFocusRect(Color.WHITE, (int) (60 * getResources().getDisplayMetrics().density), false);
        try {
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            RegulaLog.d(e); // preview not running yet
        }
    }

    private void endSession(int action, DocumentReaderResults results, DocumentReaderException error) {
        if (mEnded) return;
        mEnded = true;
        if (results == null) DocumentReader.Instance().notifyClient(action, error);
        else DocumentReader.Instance().notifyClient(action, results, error);
        finish();
    }

    // A preview frame as the core's input: NV21 bytes, which the core converts itself
    private CoreImageData coreImage(byte[] nv21) {
        CoreImageData data = new CoreImageData();
        data.imgBytes = nv21;
        data.width = mFrameWidth;
        data.height = mFrameHeight;
        data.type = ImageFormat.NV21;
        data.light = 6;
        return data;
    }
}

/*
 * Runs a camera screen for reading a document, using the legacy android.hardware.Camera API. It
 * sizes the preview to the display and stacks a transparent drawing surface and a control overlay
 * with a torch button on top. After the camera permission is granted, permissionIsGranted opens
 * the camera and wires everything up, and onPause tears it all down again. Each preview frame
 * passes through previewCallback, which requests auto focus. Once focus has succeeded, it converts
 * frames to a Bitmap and hands them to DocumentReaderApi.processVideoFrame, whose return value
 * becomes mCurrentStatus. Status 1 keeps frames flowing and status 8 ends the screen with
 * RESULT_OK.
 */
package com.elnetro.simregistration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnetro.simregistration.common.CameraPreview;
import com.elnetro.simregistration.common.DocumentReaderApi;

import java.util.List;

public class CaptureCameraActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions in onResume and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int DELAY_BETWEEN_FRAMES = 750;
    /**
     * A single static handler shared by every instance; both runnables are posted on it, and
     * onPause removes them so they stop drawing once the surfaces are detached.
     */
    private static final Handler HANDLER = new Handler();

    private FrameLayout mPreviewHolder;
    private CameraPreview mCameraPreview;
    private SurfaceView mOverlayDrawView;
    private View mOverlayControlView;
    private ImageButton mLightBtn;

    /**
     * Becomes true after the first light reading, so the automatic torch decision in the sensor
     * listener is made only once per instance.
     */
    private boolean mSensorWorked = false;

    private Camera mCamera;

    private SensorManager mSensorManager;

    private MediaPlayer mAutoFocusSound;
    private Toast mTimeToast;

    /**
     * Read from the intent extra in onCreate; -1 means none was given, and getCameraInstance then
     * replaces it with the index of the first back-facing camera.
     */
    private int mCameraId;
    private boolean mIsFlashAvailable;
    private boolean mIsReturning;
    private boolean mIsLightOn = false;

    private SharedPreferences mPreferences;
    private boolean mIsAutoFocusing = false;

    /**
     * Detection status: 1 lets preview frames be processed, 8 ends capture. It is overwritten by
     * each processVideoFrame result and can also be set from outside through setmCurrentStatus.
     */
    private int mCurrentStatus = 1;
    private int mPrevStatus;
    /**
     * Centre of the focus square, taken as half the preview width and height.
     */
    private int mAutoFocusX;
    private int mAutoFocusY;

    private boolean mDoShowWorkTime = false;
    /**
     * True once an auto focus request has been issued for the open camera; it stops every later
     * frame from issuing another one.
     */
    private boolean isAutoFocus = false;

    /**
     * Posted 1000 ms after each focus result to wipe the coloured focus square off the overlay.
     */
    private final Runnable clearAutoFocusSquareRunnable = new Runnable() {
        @Override
        public void run() {
            clearCanvas();
        }
    };

    /**
     * Redraws the hint text every 10 ms by re-posting itself until onPause removes it. Because it
     * always passes 17, the hint shown is strMoveToCenter.
     */
    private final Runnable feedBackRunnable = new Runnable() {
        @Override
        public void run() {
            feedBack(17);
            HANDLER.postDelayed(this, 10);
        }
    };
    /**
     * Holds the last frame handed to processVideoFrame; a new bitmap is assigned for every
     * processed frame, and being static it is shared across instances.
     */
    public static Bitmap bitmap;
    /**
     * Set by the first successful focus; nothing in this class sets it back, so from then on
     * frames are processed whenever the status is 1.
     */
    private boolean autofocussuccess = false;
    /**
     * Display size in pixels, captured in permissionIsGranted; feedBack uses it to scale the text
     * and place it at the screen centre.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * This method is used to set the current status
     * @param status current status
     */
    public void setmCurrentStatus(int status){
        // Lets other code put the status back to 1 so that frame processing resumes after
        // processVideoFrame returned another value.
        mCurrentStatus = status;
    }

    /**
     * This method is used to handle back button press for this activity
     * It sets result as RESULT_CANCELED and finishes the activity
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sets up the preview holder, the overlay views, the light button,
     * the preferences and the auto focus sound, and reads the requested camera id
     * @param savedInstanceState the paused state
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_camera);
        mPreviewHolder = findViewById(R.id.cameraPreviewHolder);
        mOverlayDrawView = new SurfaceView(getApplicationContext());
        mOverlayDrawView.setBackgroundColor(Color.TRANSPARENT);

        mOverlayControlView = getLayoutInflater().inflate(R.layout.activity_overlay_controls, null);
        mOverlayControlView.setBackgroundColor(Color.TRANSPARENT);
        mLightBtn = mOverlayControlView.findViewById(R.id.lightBtn);

        // Torch state is kept under the key "mIsLightOn" so it survives pauses and recreation of
        // the activity.
        mPreferences = getSharedPreferences("DocReaderPrefs", MODE_PRIVATE);
        mAutoFocusSound = MediaPlayer.create(this, R.raw.autofocus);
        mAutoFocusSound.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false marks the error as unhandled, so MediaPlayer goes on to its
                // completion handling.
                Log.d("MRZ_DETECTOR", "Media player error What: " + what + " extra: " + extra);
                return false;
            }
        });
        // A non-null saved state means the activity is being recreated. The light sensor is then
        // not registered again and the saved torch state is restored instead.
        mIsReturning = savedInstanceState != null;
        // Falls back to -1 when the extra is absent.
        mCameraId = getIntent().getIntExtra(StringKeys.SELECTED_CAMERA_ID, -1);
    }

    /**
     * Sets the new intent
     * @param newIntent new intent
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(newIntent);
    }

    /**
     * Requests the camera permission if needed, otherwise starts the camera
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skips setup when a camera is already open or the activity is finishing, so a resume
        // never opens the camera twice.
        if (mCamera == null && !isFinishing()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // The answer arrives in onRequestPermissionsResult, which continues with
                // permissionIsGranted or cancels the screen.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                permissionIsGranted();
            }
        }
    }

    /**
     * Performs pause action and removes views, unregisters the sensor listener
     * releases the camera
     * removes callbacks
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The control view was added with addContentView; it is detached here so the parent check
        // in permissionIsGranted adds it back on the next resume.
        ViewGroup overlayParent = (ViewGroup)mOverlayControlView.getParent();
        if (overlayParent!= null) {
            overlayParent.removeView(mOverlayControlView);
        }

        if (mSensorManager != null) {
            if (sensorEventListener != null) {
                mSensorManager.unregisterListener(sensorEventListener);
                Log.d("MRZ_DETECTOR", "OnPause: sensor released");
            }
        }

        // Removes the preview and the drawing overlay; both are added again when the camera is
        // reopened.
        mPreviewHolder.removeAllViews();

        if (mCamera != null) {
            // Clearing the callback before release stops frames from being delivered to
            // onPreviewFrame for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // Reset so the camera opened on the next resume gets its own auto focus request.
            isAutoFocus = false;
            Log.d("MRZ_DETECTOR", "OnPause: camera released");
        }

        HANDLER.removeCallbacks(clearAutoFocusSquareRunnable);
        HANDLER.removeCallbacks(feedBackRunnable);

    }

    /**
     * Releases the auto focus sound created in onCreate
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAutoFocusSound != null) {
            // Frees the player created in onCreate; it is not recreated, so this must happen only
            // once, at destruction.
            mAutoFocusSound.release();
        }
    }

    /**
     * handle home button press
     * @param item action menu item
     * @return result of the super implementation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * handle camera permission for front or back camera
     * @param requestCode to identify requested permission
     * @param permissions permission asked
     * @param grantResults granted result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes fall through and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionIsGranted();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                return;
        }

    }

    /**
     * Opens the camera, sizes and attaches the preview and the overlays,
     * registers the sensor listeners and starts drawing the feedback
     */
    @SuppressLint("WrongConstant")
    private void permissionIsGranted() {
        // A null camera, from a missing camera feature or an exception during open, ends the
        // screen with a toast.
        mCamera = getCameraInstance();
        if (mCamera == null) {
            Toast.makeText(getApplicationContext(), R.string.no_camera_access, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The preview is given previewCallback, which is how frames reach onPreviewFrame.
            mCameraPreview = new CameraPreview(this, mCamera, mCameraId,previewCallback);
            Log.d("MRZ_DETECTOR", "OnResume: Camera preview created");

            List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            Camera.Size bestPreviewSize = getBestPreviewSize(supportedPreviewSizes);
            mCamera.getParameters().setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            Log.d("MRZ_DETECTOR", "OnResume: Camera preview created "+bestPreviewSize.width+" "+bestPreviewSize.height);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            mDisplayWidth = metrics.widthPixels;
            mDisplayHeight = metrics.heightPixels;
            LinearLayout.LayoutParams layoutParams;

            // realHeight is the height the preview needs at full display width and realWidth the
            // width it needs at full display height; dh and dw are how far each overshoots the
            // display. Example: a 1920x1080 preview on a 1080x2340 display gives realHeight 608
            // and realWidth 4160, so dh -1732 and dw 3080. That takes the second branch and sizes
            // the preview 4160x2340, centred.
            int realHeight = (int)Math.round((double)(bestPreviewSize.height * mDisplayWidth) / (double)bestPreviewSize.width);
            int realWidth = (int)Math.round((double)(mDisplayHeight * bestPreviewSize.width) / bestPreviewSize.height);
            int dh = realHeight - mDisplayHeight;
            int dw = realWidth - mDisplayWidth;
            // When both dimensions overshoot, the larger overshoot decides which side is matched
            // to the parent and which gets the scaled length.
            if (dh > 0 && dw >= 0) {
                if (dw >= dh) {
                    realHeight = (int)Math.round((double)(bestPreviewSize.height * mDisplayWidth) / (double)bestPreviewSize.width);
                    layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
                } else {
                    realWidth = (int)Math.round((double)(mDisplayHeight * bestPreviewSize.width) / bestPreviewSize.height);
                    layoutParams = new LinearLayout.LayoutParams( realWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            } else if ( dw >= dh ) {
                realWidth = (int)Math.round((double)(mDisplayHeight * bestPreviewSize.width) / bestPreviewSize.height);
                layoutParams = new LinearLayout.LayoutParams(realWidth, mDisplayHeight);
            } else {
                realHeight = (int)Math.round((double)(bestPreviewSize.height *mDisplayWidth) / (double)bestPreviewSize.width);
                layoutParams = new LinearLayout.LayoutParams(mDisplayWidth, realHeight );
            }
            layoutParams.gravity = Gravity.CENTER;
            // Full-size parameters shared by the drawing overlay and the control overlay.
            ViewGroup.LayoutParams previewLayoutParams =   new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Parent checks avoid adding a view that is still attached, which addView rejects with
            // an exception.
            if (mCameraPreview.getParent() == null) {
                mPreviewHolder.addView(mCameraPreview, layoutParams);
            }

            // Puts the overlay surface above the camera preview surface, and the transparent pixel
            // format lets the preview show through wherever nothing is drawn.
            mOverlayDrawView.setZOrderMediaOverlay(true);
            mOverlayDrawView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mOverlayDrawView.setLayoutParams(previewLayoutParams);
            if (mOverlayDrawView.getParent() == null) {
                mPreviewHolder.addView(mOverlayDrawView);
            }

            if (mOverlayControlView.getParent() == null) {
                addContentView(mOverlayControlView, previewLayoutParams);
            }
            Log.d("MRZ_DETECTOR", "OnResume: All controls added to screen");

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (mSensorManager != null) {
                Log.d("MRZ_DETECTOR", "Sensor manager created");

                // Orientation events make the preview update the camera rotation through
                // setCameraRotation.
                Sensor rotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                if (rotationSensor != null) {
                    boolean status = mSensorManager.registerListener(sensorEventListener, rotationSensor, SensorManager.SENSOR_DELAY_UI);
                    Log.d("MRZ_DETECTOR", "OnResume: Rotation sensor listener added: " + status);
                }

                // The torch button is shown only when getCameraInstance found torch mode among the
                // supported flash modes.
                if (mIsFlashAvailable) {
                    mLightBtn.setVisibility(View.VISIBLE);

                    mLightBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Reads the stored state rather than the field before toggling, so the
                            // click always inverts the persisted value.
                            mIsLightOn = mPreferences.getBoolean("mIsLightOn", false);
                            switchLight(!mIsLightOn);
                        }
                    });

                    // On the first pass of a fresh instance the light sensor decides the torch.
                    // The flag is then set, so every later resume of this instance takes the else
                    // branch and re-applies the saved torch state to the newly opened camera.
                    if (!mIsReturning) {
                        mIsReturning = true;

                        Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                        if (lightSensor != null) {
                            boolean status = mSensorManager.registerListener(sensorEventListener, lightSensor, SensorManager.SENSOR_DELAY_GAME);
                            Log.d("MRZ_DETECTOR", "OnResume: Light sensor listener added: " + status);
                        }
                    } else {
                        mIsLightOn = mPreferences.getBoolean("mIsLightOn", false);

                        switchLight(mIsLightOn);
                    }
                } else {
                    mLightBtn.setVisibility(View.GONE);
                }
            }

            if (mCamera.getParameters().getSupportedFocusModes() != null) {
                boolean autoFocus = mCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // Starts the hint loop; feedBackRunnable keeps re-posting itself from here on.
            HANDLER.post(feedBackRunnable);
        }

    }

    /**
     * change between flash on and off
     * @param isLightOn
     *              true if flash is needed to be on
     *              false if flash is needed to be off
     */
    private void switchLight(boolean isLightOn) {
        // Needs an open camera; it is called from the button, the light sensor and the resume
        // path, each time with mCamera set.
        Camera.Parameters params = mCamera.getParameters();

        if (isLightOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);

            mLightBtn.setImageResource(R.drawable.light_on);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);

            mLightBtn.setImageResource(R.drawable.light_off);
        }

        mIsLightOn = isLightOn;
        // Persists the new state with apply, which writes asynchronously, so the click handler and
        // the resume path read it back from the preferences.
        mPreferences.edit().putBoolean("mIsLightOn", mIsLightOn).apply();

        Log.d("MRZ_DETECTOR", "Switch light: " + mIsLightOn);
    }

    /**
     * Draw rectangle
     * @param surfaceView
     *              This is used for getting holder of surface view
     * @param centerX
     *              x of the rectangle's centre
     * @param centerY
     *              y of the rectangle's centre
     * @param width
     *              width of the rectangle
     * @param height
     *              height of the rectangle
     * @param color
     *              color of the rectangle
     */
    private void drawRect(SurfaceView surfaceView, int centerX, int centerY, int width, int height, int color) {
        SurfaceHolder holder = surfaceView.getHolder();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        // Half extents, so the rectangle is centred on the given point.
        int x = width / 2;
        int y = height / 2;
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // Clears whatever the locked canvas held, so only the new rectangle is visible.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setColor(color);
            // With a centre of (960, 540) and a size of 108x108, the rectangle spans 906..1014
            // horizontally and 486..594 vertically.
            canvas.drawRoundRect(new RectF(centerX - x, centerY - y, centerX + x, centerY + y), 10, 10, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws the hint text for the given detection status on the overlay,
     * unless auto focusing is in progress
     * @param msg detection status
     */
    private void feedBack(int msg) {
        // Does nothing while the auto focus callback has the flag set, so the hint is not drawn
        // during focus handling.
        if (!mIsAutoFocusing) {
            SurfaceHolder holder = mOverlayDrawView.getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    Camera.Parameters params = mCamera.getParameters();
                    Camera.Size size = params.getPreviewSize();

                    // Text size follows the ratio of display height to preview height. Example: a
                    // 2340 px display and a 1080 px preview give a scale of about 2.17 and a text
                    // size of about 173 px.
                    double scale = mDisplayHeight / (double) size.height;

                    // Integer halves of the display size; the canvas is translated there, so the
                    // text layout starts at the screen centre.
                    float windowHeight = mDisplayHeight / 2;
                    float windowWidth = mDisplayWidth / 2;

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.save();
                    TextPaint textPaint = new TextPaint();
                    textPaint.setStrokeWidth(0);

                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(Color.CYAN);
                    textPaint.setTextSize( (float)(80. * scale));

                    String str = "";
                    // Maps status codes to hints; any other code leaves the string empty, so only
                    // a cleared overlay is posted.
                    switch (msg) {
                        case 13:
                        case 21:
                            str = getString(R.string.strMoveCloser);
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:

                            str = getString(R.string.strMoveToCenter);
                            break;
                        case 18:
                        case 19:
                            str = getString(R.string.strOutOfFocus);
                            break;
                        case 20:
                            str = getString(R.string.strHoldStraight);
                            break;

                        default:
                            break;
                    }

                    StaticLayout  stextLayout = new StaticLayout(str, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    canvas.translate(windowWidth, windowHeight);
                    stextLayout.draw(canvas);

                    canvas.restore();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Clear canvas from rectangle drawing
     */
    private void clearCanvas() {
        // Wipes both the focus square and the hint text, since both share this surface.
        SurfaceHolder holder = mOverlayDrawView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * get the largest preview size not bigger than 1920x1080
     *
     * @param sizes
     *              supported preview sizes
     * @return
     *              returns best size
     */
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
        // Returns 1920x1080 at once if present. Otherwise a size inside the limit replaces the
        // current best only when it is at least as large in both width and height, so the result
        // depends on list order. Example: [1280x720, 1440x1080, 1600x900] keeps 1440x1080, because
        // 1600x900 is shorter. If no size fits the limit, or the list is empty, the result is
        // null.
        Camera.Size bestSize = null;

        for (Camera.Size size : sizes) {
            if (size.width <= 1920 && size.height <= 1080) {
                if (size.width == 1920 && size.height == 1080) {
                    return size;
                }

                if (bestSize == null) {
                    bestSize = size;
                } else if (size.height >= bestSize.height && size.width >= bestSize.width) {
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }

    /**
     * open the camera if the device has a camera feature
     * if no camera id was given, use the first back camera
     * checks whether torch flash is available
     *
     * @return
     *              opened camera
     *              returns null when an exception occurs
     */
    private Camera getCameraInstance() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // If no back-facing camera is found, mCameraId stays -1 when passed to
                // Camera.open.
                if (mCameraId == -1) {
                    int numberCameras = Camera.getNumberOfCameras();
                    Log.d("MRZ_DETECTOR", "Number of cameras found:" + numberCameras);
                    for (int i = 0; i < numberCameras; i++) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);

                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            mCameraId = i;
                            break;
                        }
                    }
                }

                Camera camera = Camera.open(mCameraId);

                // Torch needs the flash feature and FLASH_MODE_TORCH among the supported modes;
                // getSupportedFlashModes can return null, hence that check.
                mIsFlashAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera.getParameters().getSupportedFlashModes() != null && camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
                return camera;
            }

        } catch (Exception e) {
            // Any failure to open, such as the camera being in use elsewhere, makes this method
            // return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * listens to sensor changing events
     * on the first light reading it turns the flashlight on when it is dark,
     * on orientation changes it updates the camera rotation
     *
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // Only the first light reading can switch the torch; a value below 30 lux turns it
                // on, and brighter readings leave it as it is.
                if (mIsFlashAvailable && !mSensorWorked) {
                    float amount = event.values[0];
                    Log.d("MRZ_DETECTOR", "Current light amount:" + amount);
                    if (amount < 30) {
                        switchLight(true);
                    }
                }
                // Set even when no flash is available, so later light readings are ignored either
                // way.
                mSensorWorked = true;
            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && mCamera != null) {
                mCameraPreview.setCameraRotation();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    private Camera.PreviewCallback previewCallback=new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {


            // Preview dimensions are used both for the log and to size the bitmap the frame is
            // converted into.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();

            // Auto focus is requested once, and again by a later frame after a failed focus:
            // isAutoFocus is reset by a failed focus, by onPause releasing the camera and on the
            // status 8 path.
            if(!isAutoFocus)
            {
                Log.d("MRZ_DETECTOR", "MRZ detector auto focus call back called");
                // The callback draws a yellow square, then turns it green on success or red on
                // failure. Before that it sets FOCUS_MODE_AUTO, and afterwards it switches to
                // continuous-picture focus when the camera supports it.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Log.d("MRZ_DETECTOR", "MRZ detector auto focus success api not called " +mCurrentStatus+" "+success);
                        mIsAutoFocusing = true;
                        HANDLER.removeCallbacks(clearAutoFocusSquareRunnable);
                        Camera.Parameters params = mCamera.getParameters();
                        Camera.Size size = params.getPreviewSize();
                        mAutoFocusX = size.width / 2;
                        mAutoFocusY = size.height / 2;
                        // The square's side is a tenth of the preview height.
                        drawRect(mOverlayDrawView, mAutoFocusX, mAutoFocusY, size.height / 10, size.height / 10, Color.YELLOW);
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(params);


                        if (success) {
                            autofocussuccess=true;
                            Log.d("MRZ_DETECTOR", "AutoFocus success");

                            drawRect(mOverlayDrawView, mAutoFocusX, mAutoFocusY, size.height / 10, size.height / 10, Color.GREEN);
                            try {
                                if (mAutoFocusSound != null && !mAutoFocusSound.isPlaying()) {
                                    mAutoFocusSound.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("MRZ_DETECTOR", "AutoFocus failed");
                            // Clearing the flag lets the next preview frame issue a fresh focus
                            // request.
                            isAutoFocus = false;
                            drawRect(mOverlayDrawView, mAutoFocusX, mAutoFocusY, size.height / 10, size.height / 10, Color.RED);
                        }

                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            mCamera.setParameters(params);
                        }
                        HANDLER.postDelayed(clearAutoFocusSquareRunnable, 1000);
                        mIsAutoFocusing = false;
                    }
                });
                // Set straight after issuing the request, so frames arriving before the result do
                // not start another one.
                isAutoFocus = true;
            }



            if (mCurrentStatus == 8) {
                Log.d("MRZ_DETECTOR", "MRZ detector auto focus success api called inside response switching to ResultsActivity");
                // Detaches any touch handling from the overlay before the screen closes.
                mOverlayDrawView.setOnTouchListener(null);

                // Focus, the preview callback and the preview are all stopped before finishing, so
                // no further frames reach this callback.
                mCamera.cancelAutoFocus();
                isAutoFocus = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();


                if (mTimeToast != null) {
                    mTimeToast.cancel();
                }

                // Releases the reader instance before returning RESULT_OK to the caller.
                DocumentReaderApi.Instance().destroy();
                setResult(RESULT_OK);
                finish();
                return;
            }


            // Frames go to the reader only after a successful focus and while the status is 1. The
            // reader's return value replaces the status, so any other result stops processing
            // until the status is set back to 1, and 8 finishes the screen on the next frame.
            if(autofocussuccess&&mCurrentStatus==1)
            {
                Log.d("MRZ_DETECTOR", "MRZ detector screen size "+previewSize.width+" "+previewSize.height);

                Log.d("MRZ_DETECTOR", "AutoFocus started");

                // A new ARGB_8888 bitmap of the preview size is made for each processed frame, and
                // the NV21 frame data, after conversion to RGBA, is copied into it.
                bitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);

                DocumentReaderApi.Instance().renderScriptNV21ToRGBA888(CaptureCameraActivity.this, previewSize.width, previewSize.height, data).copyTo(bitmap);
                Log.d("MRZ_DETECTOR", "MRZ detector auto focus success api called in sucess and current status == 1 "+mCurrentStatus);
                mCurrentStatus = DocumentReaderApi.Instance().processVideoFrame(CaptureCameraActivity.this, bitmap);
            }


        }
    };

}

/*
 * Checks a captured selfie against the face ID in MainActivity.mFaceId0 using a face service, and
 * lets the user continue only after a match. Tapping the button asks for camera and storage
 * permissions and opens Cameraactivity. On resume, the path in selfiFilePath is previewed and
 * passed to detect, which shrinks and encodes the photo for DetectionTask. setUiAfterDetection
 * then starts VerificationTask, and setUiAfterVerification sets proof_validated. Both tasks share
 * one progress dialog, which their results close, or runnable closes after 30 seconds.
 */
package com.elnetro.simregistration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.microsoft.projectoxford.face.FaceServiceClient;
import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;
import com.elnetro.simregistration.common.ImageHelper;
import com.elnetro.simregistration.common.LocaleHelper;
import com.elnetro.simregistration.common.LogHelper;
import com.elnetro.simregistration.common.Logger;
import com.elnetro.simregistration.common.NetworkDetailsProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint("Registered")
public class SelfiImageValidation extends BaseActivity {

    private ImageView mCaptutredIv;
    private TextView mNextTv;
    Microsoftlib micCalling;
    /**
     * The 512 x 512 preview from onResume. Face thumbnails are cropped from it, and
     * setUiAfterDetection closes the dialog while it is null.
     */
    private Bitmap mBitmap1;
    /**
     * The face compared against. VerificationTask's constructor copies MainActivity.mFaceId0 here,
     * and its doInBackground reads it.
     */
    private UUID mFaceId0;
    /**
     * ID of the first face found in the latest selfie; onResume resets it to null whenever it
     * loads a new selfie.
     */
    private UUID mFaceId1;
    NiftyDialogBuilder dialogBuilder;
    private boolean isSamsungDevivce = false;
    /**
     * Request code passed to requestPermissions in mayRequestCall.
     */
    private final int REQUEST_CALL = 200;
    /**
     * The button, kept after its first tap. onResume loads a new selfie only once this is set, and
     * the retry dialogs take their context from its root view.
     */
    View clickableview = null;
    /**
     * Set only when verification confidence exceeds 0.4. While true, the button opens
     * ValidationActivity instead of the camera; leaving through the home button clears it.
     */
    boolean proof_validated = false;
    ProgressDialog progressDialog;
    /**
     * Public and static. onResume reads it and sets it to null once detection has been started, so
     * a later resume does not detect the same file again.
     */
    public static String selfiFilePath;
    /**
     * Preview of the current selfie, shown again in the image view when verification starts.
     */
    private Bitmap bitmap_selfi = null;
    /**
     * Main-thread handler that posts the 30-second timeout in runnable.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout is inflated after the saved language has been
        // applied.
        LocaleHelper.setLocale(this, AppPreferences.instance().getLanguage());
        micCalling = new Microsoftlib(this.getApplicationContext());
        setContentView(R.layout.capture);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mCaptutredIv = findViewById(R.id.captured_iv);
        mNextTv = findViewById(R.id.next_tv);
        dialogBuilder = NiftyDialogBuilder.getInstance(this);

        /* On Samsung devices the selfie is captured in landscape mode,
         * on other devices in portrait mode.
         * */
        if (Build.BRAND.toLowerCase().equals("samsung")) {
            isSamsungDevivce = true;
        }

        // Samsung gets a landscape placeholder plus an instruction; other brands get the portrait
        // placeholder and an empty info line.
        if (isSamsungDevivce) {
            mCaptutredIv.setImageDrawable(getResources().getDrawable(R.drawable.landscape_selfie));
            setInfo(getString(R.string.capture_in_landscape_mode));
        } else {
            mCaptutredIv.setImageDrawable(getResources().getDrawable(R.drawable.portrait_selfie));
            setInfo("");
        }

        // One non-cancelable dialog shared by both tasks; only a task result or the timeout
        // runnable closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Remembered so onResume knows the camera has been offered, and so the retry
                // dialog has a context.
                clickableview = view;
                // After a match the button records failure_by_gov as 0 and moves on. Otherwise it
                // opens the camera with selfi_pic true and picture "1", but only when every
                // permission is already granted.
                if (proof_validated) {
                    AppPreferences.instance().saveStringValue("failure_by_gov", "0");
                    startActivity(new Intent(SelfiImageValidation.this, ValidationActivity.class));
                } else {
                    // mayRequestCall returns false whenever it has to ask, so the user must tap
                    // again after granting.
                    if (mayRequestCall())
                        startActivity(new Intent(SelfiImageValidation.this, Cameraactivity.class)
                                .putExtra("selfi_pic", true).putExtra("picture", "1"));
                }
            }
        });

    }

    // Show the result on the screen.
    private void setUiAfterDetection(Face[] result, int index, boolean succeed) {
        // Only the first detected face is used: its ID goes into mFaceId1, and if
        // MainActivity.mFaceId0 is also set, VerificationTask starts.
        LocaleHelper.setLocale(this, AppPreferences.instance().getLanguage());
        if (succeed) {
            FaceListAdapter faceListAdapter = new FaceListAdapter(result, index);
            // A failed call passes a null array, which leaves the list empty, and so does a call
            // that found no face. Either way this block is skipped and only the last check below
            // closes the dialog.
            if (faceListAdapter.faces.size() != 0) {
                mFaceId1 = faceListAdapter.faces.get(0).faceId;

                try {
                    // Verification needs both IDs. If either is missing, the user is told no face
                    // was detected and the button becomes Retry.
                    if (mFaceId1 != null && MainActivity.mFaceId0 != null) {
                        mCaptutredIv.setImageDrawable(null);
                        mCaptutredIv.setImageBitmap(bitmap_selfi);
                        // The progress dialog stays open here; VerificationTask shows it again and
                        // setUiAfterVerification closes it.
                        new VerificationTask(MainActivity.mFaceId0, mFaceId1).execute();
                    } else {
                        mNextTv.setText(getResources().getString(R.string.Retry));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // Also drop the pending timeout so it cannot fire later.
                            handler.removeCallbacks(runnable);
                        }
                        // Slide-in dialog on the capture_photo_again layout, using the button's
                        // root view context; its cancel text only closes it.
                        dialogBuilder
                                .withTitle(null)
                                .withTitleColor("#FFFFFF")
                                .withDividerColor(getResources().getColor(R.color.colorPrimary))
                                .withMessage(null)
                                .withMessageColor("#FFFFFFFF")
                                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(null)
                                .withDuration(700)
                                .withEffect(Effectstype.Slidetop)
                                .isCancelableOnTouchOutside(false)
                                .setCustomView(R.layout.capture_photo_again,
                                        clickableview.getRootView().getContext());

                        TextView result_tv = dialogBuilder.findViewById(R.id.dialog_result);
                        result_tv.setText(getString(R.string.no_face_detected));

                        TextView cancle = dialogBuilder.findViewById(R.id.text_cencle);
                        cancle.setText(getString(R.string.cancel));
                        cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        });

                        dialogBuilder.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Closes the dialog when no verification was started. DetectionTask always passes index 1,
        // so this fires when mBitmap1 or mFaceId1 is null, e.g. after an empty or failed
        // detection. When both are set, VerificationTask owns the dialog.
        if ((index == 0 && mBitmap1 == null) || (index == 1 && (mBitmap1 == null || mFaceId1 == null)) || (index == 2)) {
            progressDialog.dismiss();
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Closes the dialog and its timeout first, because this ends the chain that DetectionTask
     * started.
     */
    private void setUiAfterVerification(VerifyResult result) {
        progressDialog.dismiss();
        handler.removeCallbacks(runnable);
        LocaleHelper.setLocale(this, AppPreferences.instance().getLanguage());
        // A null result means verification failed. The user is asked to try again; button text and
        // flags are then left unchanged.
        if (result != null) {
            DecimalFormat formatter = new DecimalFormat("#0.00");
            String verificationResult = (result.isIdentical) ? "The same person" : "Different persons";
            // Stored under failed_reason with no separator: isIdentical false with confidence 0.35
            // gives "Different persons0.35".
            String detailResult = verificationResult + result.confidence;
            // The decision uses confidence only, not isIdentical. Double.compare is positive only
            // above 0.4, so 0.41 passes while exactly 0.4 or 0.39 counts as a mismatch.
            int result1 = Double.compare(result.confidence, 0.4);
            AppPreferences.instance().saveStringValue("failed_reason", detailResult);
            if (result1 > 0) {
                mNextTv.setText(getResources().getString(R.string.next));
                proof_validated = true;

            } else {
                // A mismatch records failure_by_gov as 1, shows the photos-mismatch dialog and
                // calls ApiRequest.uploadData, whose callbacks ignore both the response and any
                // error.
                AppPreferences.instance().saveStringValue("failure_by_gov", "1");
                mNextTv.setText(getResources().getString(R.string.Retry));
                dialogBuilder
                        .withTitle(null)
                        .withTitleColor("#FFFFFF")
                        .withDividerColor(getResources().getColor(R.color.colorPrimary))
                        .withMessage(null)
                        .withMessageColor("#FFFFFFFF")
                        .withDialogColor(getResources().getColor(R.color.colorPrimary))
                        .withIcon(null)
                        .withDuration(700)
                        .withEffect(Effectstype.Slidetop)
                        .isCancelableOnTouchOutside(false)
                        .setCustomView(R.layout.capture_photo_again,
                                clickableview.getRootView().getContext());

                TextView result_tv = dialogBuilder.findViewById(R.id.dialog_result);
                result_tv.setText(getString(R.string.photos_mismatch));

                TextView cancle = dialogBuilder.findViewById(R.id.text_cencle);
                cancle.setText(getString(R.string.cancel));
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                });

                dialogBuilder.show();
                ApiRequest.instance().uploadData(this, new ApiResponse() {
                    @Override
                    public void HandleResponse(int code, JSONObject response) {

                    }

                    @Override
                    public void ErrorResponse(int code, String errorMessage) {

                    }
                });

            }
        } else {
            // Null comes from an exception in VerificationTask and is shown to the user as a
            // timeout alert.
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.timeout));
        }
    }

    /**
     * Passes log lines to LogHelper; called only from VerificationTask.onPostExecute after a
     * successful call.
     */
    private void addLog(String log) {
        LogHelper.addVerificationLog(log);
    }

    /**
     * Sets the text of the info view; an empty string clears the instruction.
     */
    private void setInfo(String info) {
        TextView textView = findViewById(R.id.info);
        textView.setText(info);
    }

    /**
     * Returns true when the camera may be opened now. Below Android M, permissions are granted at
     * install, so it returns true at once. Otherwise it collects whichever of camera, read-storage
     * and write-storage permissions are not yet granted.
     */
    private boolean mayRequestCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> permissionsNeeded = new ArrayList<>();
        StringBuffer permissionsList = new StringBuffer();
        int result_cam = checkSelfPermission(Manifest.permission.CAMERA);
        int result_read = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int result_write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result_cam != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
            permissionsList.append("Camera,");
        }
        if (result_write != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (result_read != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Any missing permission makes the result false. If a rationale should be shown for any of
        // the three, a non-cancelable alert sends the user to this app's settings page; otherwise
        // the missing ones are requested.
        if (!permissionsNeeded.isEmpty()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelfiImageValidation.this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.permission_alert))
                        .setMessage(getString(R.string.permission_nedd_takephoto));
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Opens the system details page for this package so permissions can be
                        // switched on by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.elnetro.simregistration"));
                        startActivity(intent);

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Only the missing permissions are requested, with REQUEST_CALL. The answer
                // arrives later, so this tap does not open the camera.
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CALL);
            }
            return false;
        }
        return true;

    }


    /**
     * Sends one encoded image stream to the face service off the main thread, asking for face IDs
     * but no landmarks or attributes, and passes the faces to setUiAfterDetection.
     */
    private class DetectionTask extends AsyncTask<InputStream, String, Face[]> {

        /**
         * Cleared when the service call throws, so setUiAfterDetection skips the result.
         */
        private boolean mSucceed = true;
        private int mIndex;

        DetectionTask(int index) {
            mIndex = index;
        }

        @Override
        protected Face[] doInBackground(InputStream... params) {
            // Get an instance of face service client to detect faces in image.
            FaceServiceClient faceServiceClient = AppController.getFaceServiceClient();
            try {
                publishProgress(getString(R.string.detecting));

                // Start detection.
                return faceServiceClient.detect(
                        params[0],  /* Input stream of image to detect */
                        true,       /* Whether to return face ID */
                        false,       /* Whether to return face landmarks */
                        /* Which face attributes to analyze */
                        null);
            } catch (Exception e) {
                // A failure returns null with mSucceed false, and the exception message is logged.
                mSucceed = false;
                publishProgress(e.getMessage());
                Log.e("DetectionTask", "<<<<" + e.getMessage());

                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // If the call takes over 30 000 ms, runnable hides the dialog; the task keeps running
            // and its result is still handled.
            handler.postDelayed(runnable, 30000);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The published text is not shown; every update sets the same progress_dialog_title
            // string.
            progressDialog.setMessage(getString(R.string.progress_dialog_title));
        }

        @Override
        protected void onPostExecute(Face[] result) {
            // Show the result on screen when detection is done.
            setUiAfterDetection(result, 1, mSucceed);
        }
    }

    // The adapter which contains 0 or more detected faces.
    private class FaceListAdapter extends BaseAdapter {
        List<Face> faces = new ArrayList<>();
        List<Bitmap> faceThumbnails = new ArrayList<>();
        int mIndex;

        FaceListAdapter(Face[] detectionResult, int index) {
            mIndex = index;
            // In the case where some face(s) are detected.
            if (detectionResult != null) {
                faces = Arrays.asList(detectionResult);
                for (Face face : faces) {
                    try {
                        // Crop face thumbnail.
                        faceThumbnails.add(ImageHelper.generateFaceThumbnail(
                                mBitmap1, face.faceRectangle));
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return faces.size();
        }

        @Override
        public Object getItem(int position) {
            return faces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // If there is no view to reuse, will create a new one. Otherwise, reuse it.
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_face, parent, false);
            }
            convertView.setId(position);

            // Show the face thumbnail.
            Bitmap thumble = faceThumbnails.get(position);
            if (mIndex == 1 && faces.get(position).faceId.equals(mFaceId1))
                thumble = ImageHelper.highlightSelectedFaceThumbnail(thumble);
            ((ImageView) convertView.findViewById(R.id.image_face)).setImageBitmap(thumble);

            return convertView;
        }
    }

    // The task of verifying whether two specific faces belong to one person.
    private class VerificationTask extends AsyncTask<Void, String, VerifyResult> {
        // The ID of the second face to verify; the first is kept in the activity.
        private UUID mFaceId1;

        /**
         * Writes faceId0 into the activity's mFaceId0, which doInBackground then reads, since this
         * class has no field of its own for it.
         */
        VerificationTask (UUID faceId0, UUID faceId1) {
            SelfiImageValidation.this.mFaceId0 = faceId0;
            mFaceId1 = faceId1;
        }

        @Override
        protected VerifyResult doInBackground(Void... params) {
            // Get an instance of face service client to verify the faces.
            FaceServiceClient faceServiceClient = AppController.getFaceServiceClient();
            try{
                publishProgress("Verifying...");
                // Blocking network call on the background thread; the VerifyResult carries
                // isIdentical and confidence.
                return faceServiceClient.verify(mFaceId0, mFaceId1);
            } catch (Exception e) {
                publishProgress(e.getMessage());
                // The error is not logged here. A null result reaches setUiAfterVerification,
                // which closes the dialog and asks the user to try again.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // Same 30-second timeout as DetectionTask.
            handler.postDelayed(runnable, 30000);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(getString(R.string.progress_dialog_title));
        }

        @Override
        protected void onPostExecute(VerifyResult result) {
            // Logged only on success. isIdentical picks the wording, e.g. "... don't belong to the
            // same person" when false.
            if (result != null) {
                addLog("Response: Success. Face " + mFaceId0 + " and face "
                        + mFaceId1 + (result.isIdentical ? " " : " don't ")
                        + "belong to the same person");
            }

            // Show the result on screen when verification is done.
            setUiAfterVerification(result);
        }
    }

    /**
     * Shared timeout for both tasks. It dismisses the dialog if it is still showing and removes
     * any other pending copy of itself, but it does not cancel the task.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(runnable);
            }
        }
    };


    @Override
    protected void onResume() {
        // Runs on every resume, including after the camera screen closes. A new selfie is loaded
        // only once the button has been tapped and a path is waiting. The photo is decoded small
        // for the preview, mFaceId1 is reset so an old result is not reused, and the path is saved
        // under selfi_profilepic.
        super.onResume();
        try {
            if (clickableview != null && selfiFilePath != null) {
                bitmap_selfi = getmBitmap1(selfiFilePath);
                Log.e("geturi", "uridata" + selfiFilePath);
                mBitmap1 = bitmap_selfi;
                mFaceId1 = null;
                mCaptutredIv.setImageBitmap(bitmap_selfi);
                SessionManager.putString("selfi_profilepic", selfiFilePath, getApplicationContext());

            }

            // Detection needs the network. Offline, an alert is shown and selfiFilePath is kept,
            // so the next resume tries again.
            if (!NetworkDetailsProvider.getInstance().isConnectingToInternet()) {
                Logger.showAlert(SelfiImageValidation.this, getString(R.string.alert), getString(R.string.no_internet));

            } else {
                detect(selfiFilePath, 1);
                selfiFilePath = null;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the full-size file again, separately from the preview, encodes it into memory and
     * starts DetectionTask with that stream. Any exception, such as a file that cannot be decoded,
     * is printed and no task starts.
     */
    private void detect(String uri, int index) {
        // Put the image into an input stream for detection.
        try {
            Bitmap bitmap_original = BitmapFactory.decodeFile(uri);
            InputStream inputStream;
            ByteArrayOutputStream outstr;
            outstr = new ByteArrayOutputStream();
            // Original size
            int width = bitmap_original.getWidth();
            int height = bitmap_original.getHeight();

            // Wider than 600 px: scale to 600 px wide, keeping the aspect ratio with integer
            // division, so 1280 x 720 becomes 600 x 337.
            if (width > 600) {
                Bitmap bitmap_compressed;
                // The height is scaled by the same factor as the width, so a 1000 x 800 photo is
                // scaled to 600 x 480.
                int nh = height * 600 / width;
                bitmap_compressed = Bitmap.createScaledBitmap(bitmap_original, 600, nh, false);
                bitmap_compressed.compress(Bitmap.CompressFormat.JPEG, 70, outstr);
                inputStream = new ByteArrayInputStream(outstr.toByteArray());
            } else {
                Bitmap bitmap_compressed;
                bitmap_compressed = Bitmap.createScaledBitmap(bitmap_original, 600, 600, false);
                // Images 600 px wide or less are encoded at their own size, also at JPEG quality
                // 70.
                bitmap_original.compress(Bitmap.CompressFormat.JPEG, 70, outstr);
                inputStream = new ByteArrayInputStream(outstr.toByteArray());
            }
            new DetectionTask(index).execute(inputStream);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Decodes at one eighth of each side, so 4000 x 3000 becomes 500 x 375, then stretches to 512
     * x 512 without keeping the aspect ratio. A file that cannot be decoded makes
     * createScaledBitmap throw, and null is returned.
     */
    public Bitmap getmBitmap1(String photoPath) {
        Bitmap resized;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions.inSampleSize = 8;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
            resized = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
            resized = null;
        }
        return resized;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home clears proof_validated and closes the screen; all items also reach the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                proof_validated = false;
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}

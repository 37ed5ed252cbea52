/*
 * Keeps one shared reader that holds the configuration objects, builds the native core wrapper on
 * demand and sends image, video frame, database and RFID work to background AsyncTasks. Each kind
 * of background work has one static task field, and every new request checks that field's status
 * before it joins, waits for, skips or replaces the running task. initializeReader must mark the
 * reader ready before sessions, pages and most recognition calls do anything. showScanner,
 * startRFIDReader and startManualCrop store a completion that notifyClient later delivers results
 * to. Paths are set once from the first Context, and session results are reset under a static
 * lock.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.completions.IRfidNotificationCompletion;
import com.ralnevio.documentreader.api.completions.IRfidReaderRequest;
import com.ralnevio.documentreader.api.completions.IVideoEncoderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.helpers.DocumentReaderValidator;
import com.ralnevio.documentreader.api.nfc.EmptyTag;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.params.FaceMetaData;
import com.ralnevio.documentreader.api.params.Functionality;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.params.ParamsCustomization;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.params.RfidScenario;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.Common;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public final class DocumentReader {
    /**
     * Subfolder name used both under the external files dir and under the internal files dir, so
     * storagePath and applicationPath end in the same folder name.
     */
    public static final String RESOURCES_FOLDER_NAME = "Regula";
    static final String TEST_SCENARIO = "Test";
    static final String TEST_2_SCENARIO = "Test2";
    static final String TEST_3_SCENARIO = "Test3";
    public static final String DOCUMENT_READER_CALLBACK = "documentReaderCallback";
    public static final String DOC_READER_ACTION = "docReaderAction";
    public static final String DOC_READER_ERROR_MSG = "docReaderErrorMsg";
    /**
     * Key under which processParams().getCoreJson() is placed in each JSON input this class builds
     * for the core.
     */
    public static final String PROCESS_PARAM = "processParam";
    private static final String IMAGE_TOO_BIG = "Image too big, causing OutOfMemory error";
    public static final int CAPTURE_ACTIVITY = 0;
    public static final int FACE_DETECT_ACTIVITY = 1;
    /**
     * Held only while startNewSession replaces the session id and resets the status and results.
     * It is static, so it guards the single instance no matter which thread calls.
     */
    private static final Object mutex = new Object();

    /**
     * Created lazily by Instance(). The same object is then returned for the life of the process.
     */
    private static DocumentReader mInstance;
    /**
     * The four task fields are static, so a task started by one call stays visible to later calls.
     * Comparing getStatus() with FINISHED is how each method decides whether work is still
     * running.
     */
    private static AsyncTask<Void, Object, Void> initializationTask;
    private static AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> dbDownloadTask;
    private static AsyncTask<Void, Object, Map<String, Object>> recognitionTask;
    private static AsyncTask<Void, Object, Map<String, Object>> rfidReadingTask;
    /**
     * Path under the app's external files dir. It is set only once, by initApplicationPath, and
     * performMigration uses it as the old db.dat location.
     */
    String storagePath;
    /**
     * Path under the app's internal files dir, set only once. The core wrapper, migration,
     * database removal and update cleanup all build file paths from it.
     */
    String applicationPath;
    /**
     * Stored by initializeReader before checkNativeWrapper runs, so the wrapper constructor
     * receives it. Once a wrapper exists, a new value here has no effect on it.
     */
    byte[] customDbArray;
    /**
     * May be null. getScenario and isAuthenticatorAvailableForUse both check it before iterating.
     */
    List<DocumentReaderScenarioFull> availableScenariosFull;
    /**
     * Reset to false each time readRFID starts a new reading task.
     */
    boolean rfidSessionWasInvalidated;

    /**
     * Linear search that returns the first scenario whose name equals the argument exactly. It
     * returns null when the list is absent or nothing matches.
     */
    public DocumentReaderScenarioFull getScenario(String name) {
        if (availableScenariosFull != null) {
            for (DocumentReaderScenarioFull scenario : availableScenariosFull) {
                if (scenario.name.equals(name)) return scenario;
            }
        }
        return null;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public
    @NonNull
    static DocumentReader Instance() {
        if (mInstance == null) mInstance = new DocumentReader();
        return mInstance;
    }

    /*
      API properties
     */
    private boolean documentReaderIsReady;
    /**
     * Set to "Not initialized" when initializeReader returns early because the context or the
     * license is null.
     */
    @Nullable
    String documentReaderStatus;

    /**
     * Current API version
     */
    public @Nullable
    DocReaderVersion version;


    /**
     * Holds the "action" value read from a recognition task that was waited on. recognizeImage and
     * recognizeImages refuse new work while it is 1, 2 or 3, then reset it to 0. Example: a
     * running task finishes with action 1, so the status becomes 1 and the call is refused; the
     * next call sees 0 and proceeds.
     */
    private int mCurrentProcessingStatus;

    /**
     * Cleared in place by startNewSession rather than replaced. A reference obtained earlier
     * therefore sees the cleared contents.
     */
    DocumentReaderResults documentReaderResults;
    public @NonNull
    List<DocumentReaderScenario> availableScenarios;
    /**
     * Null until checkNativeWrapper creates it. Several methods here check it for null before use.
     */
    CoreWrapper coreWrapper;

    /**
     * resetConfiguration replaces these four objects. References obtained earlier from the
     * accessors then point to detached copies, and changes made through them no longer reach the
     * core.
     */
    private @NonNull
    ProcessParam processParamInstance;
    private @NonNull
    Functionality functionalityInstance;
    private @NonNull
    ParamsCustomization customizationInstance;
    private @NonNull
    RfidScenario rfidScenarioInstance;
    /**
     * Read by isRFIDAvailableForUse together with the license.
     */
    InitializationResponse initializationResponse;
    License license;

    /**
     * One of the two alternatives isRFIDAvailableForUse accepts for RFID reading.
     */
    boolean isNativeNfcAvailable;
    /*
    End of API properties
 */
    public @NonNull
    ProcessParam processParams() {
        return processParamInstance;
    }

    public @NonNull
    License license() {
        return license;
    }

    public @NonNull
    ParamsCustomization customization() {
        return customizationInstance;
    }

    public @NonNull
    Functionality functionality() {
        return functionalityInstance;
    }

    public @NonNull
    RfidScenario rfidScenario() {
        return rfidScenarioInstance;
    }

    /*
        Checks whether RFID is enabled and available for use
     */
    public boolean isRFIDAvailableForUse() {
        // True only when both the init response and the license allow RFID, and there is either
        // native NFC or the Bluetooth device API on an API level above 18. Example: license allows
        // RFID, no native NFC, Bluetooth API present on API 21 gives true.
        return initializationResponse.isRfidAvailable()
                && license.isRfidAvailable()
                && (isNativeNfcAvailable
                || (Instance().functionality().isBTDeviceApiPresent()
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2));
    }

    /**
     * Needs the scenario list and the Bluetooth device API. When those exist, it returns true if
     * RFID is usable. Otherwise it returns true if any scenario has uvTorch set on API 18 or
     * higher. The loop stops at the first such scenario.
     */
    public boolean isAuthenticatorAvailableForUse() {
        if (availableScenariosFull != null && functionality().isBTDeviceApiPresent()) {
            boolean isAuthenticatorAvailable = isRFIDAvailableForUse();
            if (!isAuthenticatorAvailable) {
                for (DocumentReaderScenarioFull scenario : availableScenariosFull) {
                    isAuthenticatorAvailable = scenario.uvTorch
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
                    if (isAuthenticatorAvailable) break;
                }
            }
            return isAuthenticatorAvailable;
        } else return false;
    }

    public boolean getDocumentReaderIsReady() {
        return documentReaderIsReady;
    }

    void setDocumentReaderIsReady(boolean newValue) {
        documentReaderIsReady = newValue;
    }

    public
    @Nullable
    String getDocumentReaderStatus() {
        return documentReaderStatus;
    }

    /**
     * Delegates with no custom database.
     */
    public void initializeReader(Context context,
                                 byte[] licenseArray,
                                 @NonNull final IDocumentReaderInitCompletion completion) {
        initializeReader(context, licenseArray, null, completion);
    }
    public void initializeReader(Context context,
                                 byte[] licenseArray,
                                 byte[] customDbArray,
                                 @NonNull final IDocumentReaderInitCompletion completion) {
        // A second call after a successful init changes nothing. The completion receives the
        // current ready flag, which is true, together with error code 1.
        if (documentReaderIsReady) {
            RegulaLog.d("===Document Reader initialized already===");
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(1, "Document Reader initialized already"));
            return;
        }

        RegulaLog.d("===Document Reader init started===");

        // The ready flag is still false here, so the completion receives false with error code 2.
        if (context == null) {
            RegulaLog.d("Context passed is null, exiting");
            documentReaderStatus = "Not initialized";
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(2, "Context passed is null"));
            return;
        }
        // Paths must exist before performMigration and the directory deletion below, because both
        // build file paths from them.
        initApplicationPath(context);
        this.customDbArray = customDbArray;

        // Perform migration
        performMigration(context);
        // Removes any processing video directory left from an earlier run, on each init that gets
        // this far.
        FileUtil.deleteDirectory(processingVideoPath);

        // The wrapper is created before the license check. A null license therefore still leaves a
        // wrapper behind, and later calls reuse it.
        try {
            checkNativeWrapper(context);
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onInitCompleted(false, new DocumentReaderException(1, "Cannot create native wrapper"));
            return;
        }

        if (licenseArray == null) {
            RegulaLog.d("Result_License passed is null, exiting");
            documentReaderStatus = "Not initialized";
            completion.onInitCompleted(documentReaderIsReady, new DocumentReaderException(2, "License passed is null"));
            return;
        }

        // While an earlier InitTask is still running, the new completion replaces the old one on
        // that task and no second task starts. The context and license of this newer call are then
        // not used.
        if (initializationTask != null && initializationTask.getStatus() != AsyncTask.Status.FINISHED)
            ((InitTask) initializationTask).setNewCompletion(completion);
        else
            initializationTask = new InitTask(context, licenseArray, completion).execute();
    }

    /**
     * Does nothing until the reader is ready.
     */
    public void startNewSession() {
        if (!documentReaderIsReady) {
            RegulaLog.d("Start new session failed: DocumentReader not init");
            return;
        }

        try {
            // get() waits for the running task to finish and reads its "action" entry into the
            // status. Any exception here, including a missing entry, is only logged and the reset
            // below still runs.
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                // returns action id prematurely interrupted
                mCurrentProcessingStatus = (int) recognitionTask.get().get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to prevent CORE from crashing if startNewSession called during CORE busy");
            }
        } catch (Exception e) {
            RegulaLog.d(e.getMessage());
        }

        // A fresh session id, status 0 and empty results are set together under the lock. The
        // video session id is copied into the results only when video recording is on.
        synchronized (mutex) {
            videoCaptureSessionGuid = UUID.randomUUID();
            mCurrentProcessingStatus = 0;
            if (documentReaderResults != null) documentReaderResults.clear();
            else documentReaderResults = new DocumentReaderResults();
            if (ProxyFunctionality.doRecordProcessingVideo())
                documentReaderResults.videoCaptureSessionId = videoCaptureSessionGuid.toString();
            RegulaLog.d("Start new session, results cleared");
        }

        // Sends operation 12105 with the current process params. A non-empty JSON reply sets
        // sessionLogFolder through optString, which gives an empty string when the key is absent.
        // A reply that cannot be parsed is only logged.
        JSONObject inputParam = new JSONObject();
        Common.safePutKeyValue(inputParam, PROCESS_PARAM, processParams().getCoreJson());
        String result = coreWrapper.Process(12105, null, inputParam.toString());
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                processParams().sessionLogFolder = jsonObject.optString("sessionLogFolder");

            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    /**
     * Unlike startNewSession, this keeps results and status unchanged and ignores the core's reply
     * to operation 12106.
     */
    public void startNewPage() {
        if (!documentReaderIsReady) {
            RegulaLog.d("Start new page failed: DocumentReader not init");
            return;
        }

        JSONObject inputParam = new JSONObject();
        Common.safePutKeyValue(inputParam, PROCESS_PARAM, processParams().getCoreJson());
        coreWrapper.Process(12106, null, inputParam.toString());
    }

    /**
     * Uses the bitmap's own size and a fixed type value of 254 for the input parameters.
     */
    public void recognizeImage(@NonNull Bitmap bitmap, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap))
            return;

        recognizeImage(bitmap, new ImageInputParam(bitmap.getWidth(), bitmap.getHeight(), 254), completion);
    }

    public void recognizeImage(@NonNull Bitmap bitmap, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap))
            return;

        try {
            // Waits for a running recognition in the same way as startNewSession. The task field
            // is then cleared so the gate below can start new work.
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                // returns action id prematurely interrupted
                mCurrentProcessingStatus = (int) recognitionTask.get().get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to give priority for image processing");
            }
            RegulaLog.d("Current state: " + mCurrentProcessingStatus);//image processing in priority with input flow

            // New work starts only when no task is running and the last recorded status is not 1,
            // 2 or 3. Otherwise the completion gets action 3 and the status is reset to 0, so the
            // next call starts anew.
            if ((recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED)
                    && mCurrentProcessingStatus != 1
                    && mCurrentProcessingStatus != 2
                    && mCurrentProcessingStatus != 3) {
                // Prepare core to process new side
                startNewSession();
                // Non-ARGB_8888 bitmaps are copied so the byte buffer has four bytes per pixel.
                // The local variable then refers to the copy, and the caller's bitmap is left as
                // it was.
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // The heap buffer is exactly getByteCount() bytes, for example 1000 x 700 pixels x
                // 4 bytes = 2,800,000, and array() hands those bytes to the task.
                ByteBuffer image = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(image);
                // Below API 19 the bitmap is recycled here. When no copy was made, this recycles
                // the caller's own bitmap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    bitmap.recycle();

                RegulaLog.d("Starting bitmap processing, bitmap size: " + imageInputParam.width + "*" + imageInputParam.height);

                // Start time of the recognition; showScanner and recognizeImages also set it.
                scannerStart = System.currentTimeMillis();

                // Whole-image recognition runs as operation 12104, as does the CoreImageData
                // recognizeImageFrame overload. The frame paths below use 12101.
                recognitionTask = new RecognitionTask(image.array(), imageInputParam, 12104, completion).execute();
            } else {
                mCurrentProcessingStatus = 0;
                completion.onCompleted(3, null, new DocumentReaderException(1, "The running recognition ended the session"));
            }
        } catch (OutOfMemoryError memErr) {
            RegulaLog.d(memErr.getMessage());
            completion.onCompleted(3, null,
                    new DocumentReaderException(memErr));
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
        }
    }

    /**
     * Converts each bitmap to raw ARGB_8888 bytes and sends them all as one multi-page
     * recognition.
     */
    public void recognizeImages(@NonNull Bitmap[] images, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images))
            return;

        try {
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                // returns action id got prematurely interrupted
                mCurrentProcessingStatus = (int) recognitionTask.get().get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to give priority for image processing");
            }
            RegulaLog.d("Current state: " + mCurrentProcessingStatus);//image processing in priority with input flow

            // The same gate as in the single-image path: the call is refused with action 3 while
            // the last status is 1, 2 or 3.
            if ((recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED)
                    && mCurrentProcessingStatus != 1
                    && mCurrentProcessingStatus != 2
                    && mCurrentProcessingStatus != 3) {
                // Prepare core to process new side
                startNewSession();
                CoreImageData[] imagesArray = new CoreImageData[images.length];
                ByteBuffer buffer;
                for (int i = 0; i < images.length; i++) {
                    // A converted copy replaces the element in the caller's array, so the array
                    // holds ARGB_8888 bitmaps afterwards.
                    if (images[i].getConfig() != Bitmap.Config.ARGB_8888)
                        images[i] = images[i].copy(Bitmap.Config.ARGB_8888, false);
                    Bitmap bitmap = images[i];
                    buffer = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(buffer);

                    // Page index is the position in the array, for example 0 and 1 for two
                    // bitmaps. The type value 254 and the light value 6 are fixed for every page.
                    CoreImageData imageData = new CoreImageData();
                    imageData.imgBytes = buffer.array();
                    imageData.pageIndex = i;
                    imageData.width = bitmap.getWidth();
                    imageData.height = bitmap.getHeight();
                    imageData.type = 254;
                    imageData.light = 6;
                    imagesArray[i] = imageData;

                    // Recycles whatever the element now holds, which is the copy or the caller's
                    // original.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        images[i].recycle();
                }
                scannerStart = System.currentTimeMillis();

                // No ImageInputParam is passed, so getProcessParams leaves out the imageInputParam
                // and cameraType keys.
                recognitionTask = new RecognitionTask(imagesArray, null, 12104, completion).execute();
            } else {
                mCurrentProcessingStatus = 0;
                completion.onCompleted(3, null, new DocumentReaderException(1, "The running recognition ended the session"));
            }
        } catch (OutOfMemoryError memErr) {
            RegulaLog.d(memErr.getMessage());
            completion.onCompleted(3, null,
                    new DocumentReaderException(memErr));
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
        }
    }

    /**
     * Wraps the client's completion. When action 1 arrives and manual crop is enabled, the crop
     * screen opens with the original completion instead of delivering the result directly.
     */
    public void recognizeImage(@NonNull final Context context, Bitmap bitmap, final IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap))
            return;

        recognizeImage(bitmap, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                if (action == 1 && DocumentReader.Instance().processParams().isManualCropAvailable()) {
                    startManualCrop(context, completion);
                } else {
                    completion.onCompleted(action, results, error);
                }
            }
        });
    }

    /**
     * Returns true only when a task was started. While a task is busy the frame is dropped without
     * any callback. Unlike recognizeImage, it neither waits, nor starts a new session, nor checks
     * the status gate.
     */
    public boolean recognizeImageFrame(Bitmap frame, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, frame))
            return false;

        try {
            if (recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (frame.getConfig() != Bitmap.Config.ARGB_8888)
                    frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                ByteBuffer image = ByteBuffer.allocate(frame.getByteCount());
                frame.copyPixelsToBuffer(image);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    frame.recycle();

                RegulaLog.d("Starting bitmap processing, bitmap size: " + imageInputParam.width + "*" + imageInputParam.height);

                recognitionTask = new RecognitionTask(image.array(), imageInputParam, 12101, completion).execute();

                return true;
            } else {
                RegulaLog.d("Skip recognizeImageFrame");
            }
        } catch (OutOfMemoryError memErr) {
            RegulaLog.d(memErr.getMessage());
            // This path builds the exception from code 0 with the memory error as its cause, while
            // recognizeImage wraps the error directly.
            DocumentReaderException newException = new DocumentReaderException(0);
            newException.initCause(memErr);
            completion.onCompleted(3, null,
                    newException);
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
        }

        return false;
    }

    /**
     * The byte frame goes to the task as given, with no format conversion. Busy detection here
     * uses the task's isFinished() instead of getStatus().
     */
    public void recognizeVideoFrame(byte[] frame, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, frame))
            return;

        if (recognitionTask == null || ((RecognitionTask) recognitionTask).isFinished()) {
            recognitionTask = new RecognitionTask(frame, imageInputParam, 12101, completion).execute();
        } else {
            RegulaLog.d("Skip video frame");
        }
    }

    /**
     * Frame recognition for already-prepared images as operation 12101. A frame that arrives while
     * a task runs is dropped.
     */
    protected void recognizeVideoFrame(CoreImageData[] images, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images))
            return;

        if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
            RegulaLog.d("Skip video frame");
        } else {
            recognitionTask = new RecognitionTask(images, imageInputParam, 12101, completion).execute();
        }
    }

    /**
     * Same skip rule as the video overload, but it runs as operation 12104.
     */
    protected void recognizeImageFrame(CoreImageData[] images, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images))
            return;

        if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
            RegulaLog.d("Skip video frame");
        } else {
            recognitionTask = new RecognitionTask(images, imageInputParam, 12104, completion).execute();
        }
    }

    /**
     * Set only after the scanner screen starts and cleared by unregisterReceiver. The
     * activity-start validator receives it.
     */
    private boolean isShowing;
    long scannerStart;

    /**
     * Camera id -1 is passed on when no camera is chosen.
     */
    public void showScanner(@NonNull final Context context, @NonNull IDocumentReaderCompletion completion) {
        showScanner(context, -1, completion);
    }

    /**
     * Holds the scenario that showScanner replaced with "Locate". notifyClient restores and clears
     * it when action 1, 2 or 3 arrives.
     */
    String savedScenario;

    public void showScanner(@NonNull final Context context, int cameraId, @NonNull IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing))
            return;

        // The current scenario is saved before being replaced, so the final notification can put
        // it back.
        if (ProxyFunctionality.isPictureOnBoundsReady()) {
            savedScenario = DocumentReader.Instance().processParams().getScenario();
            DocumentReader.Instance().processParams().setScenario("Locate");
        }

        try {
            // The completion is stored before the screen opens, so notifyClient can reach it from
            // the first result.
            registerCompletion(completion);
            // In manual multipage mode no new session starts, so results from earlier pages are
            // kept.
            if (!Instance().functionality().isManualMultipageMode()) startNewSession();

            // The permission screen is opened with the camera id and the capture screen's class as
            // extras.
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            intent.putExtra("cameraID", cameraId);
            intent.putExtra("camActivityType", CaptureActivity3.class);
            context.startActivity(intent);
            // Set only after startActivity returns without throwing.
            isShowing = true;
            scannerStart = System.currentTimeMillis();

        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    /**
     * Closes the scanner through the same broadcast that stopRFIDReader uses.
     */
    public void stopScanner(@NonNull final Context context) {
        finishActivity(context);
    }

    /**
     * Wraps the platform IsoDep tag so it can take the universal tag path.
     */
    public void readRFID(IsoDep nfcTag, IDocumentReaderCompletion completion) {
        readRFID(new IsoDepUniversalWrapper(nfcTag), completion, null);
    }

    public void readRFID(IUniversalNfcTag nfcTag, IDocumentReaderCompletion completion) {
        readRFID(nfcTag, completion, null);
    }

    public void readRFID(IsoDep nfcTag, IDocumentReaderCompletion completion, IRfidReaderRequest rfidReaderRequest) {
        readRFID(new IsoDepUniversalWrapper(nfcTag), completion, rfidReaderRequest);
    }

    /**
     * Reads the chip directly, without opening a screen.
     */
    public void readRFID(IUniversalNfcTag nfcTag, IDocumentReaderCompletion completion, IRfidReaderRequest rfidReaderRequest) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, nfcTag, true))
            return;

        // A null request callback does not clear one that was registered earlier, while the
        // completion is always replaced.
        registerRfidCompletions(completion, rfidReaderRequest, null);
        // The tag is stored before the busy check, so it replaces the transceiver's tag even while
        // a reading task is running.
        universalDataTransceiver.nfcTag = nfcTag;

        // A new reading task starts only when none is running. Otherwise this call only updates
        // the callbacks and the tag.
        if (rfidReadingTask == null || rfidReadingTask.getStatus() == AsyncTask.Status.FINISHED) {
            rfidSessionWasInvalidated = false;
            // Tags that are not IsoDepUniversalWrapper are given to the task as an EmptyTag. The
            // real tag stays reachable through universalDataTransceiver.
            rfidReadingTask = new RfidTask(!(nfcTag instanceof IsoDepUniversalWrapper)
                    ? new EmptyTag() : nfcTag
            ).execute();
        }
    }

    /**
     * Set only after the RFID screen starts and cleared by unregisterReceiver.
     */
    private boolean isReading;

    public void startRFIDReader(@NonNull final Context context, IDocumentReaderCompletion completion) {
        startRFIDReader(context, completion, null);
    }

    public void startRFIDReader(@NonNull final Context context, IDocumentReaderCompletion completion, IRfidReaderRequest rfidReaderRequest) {
        startRFIDReader(context, completion, rfidReaderRequest, null);
    }

    /**
     * Carries the tag that readRFID stores.
     */
    UniversalDataTransceiver universalDataTransceiver = new UniversalDataTransceiver();

    /**
     * Unlike readRFID, this registers all three callbacks unconditionally, so null arguments clear
     * earlier ones.
     */
    public void startRFIDReader(@NonNull final Context context,
                                IDocumentReaderCompletion completion,
                                IRfidReaderRequest rfidReaderRequest,
                                IRfidNotificationCompletion rfidNotifications) {
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isReading, true))
            return;

        try {
            registerCompletion(completion);
            registerRfidReaderRequestCompletion(rfidReaderRequest);
            registerRfidNotificationCompletion(rfidNotifications);

            Intent intent = new Intent(context, RfidActivity.class);
            // NEW_TASK is needed because the context may not be an Activity. CLEAR_TASK, added
            // only in start-for-result mode, empties the task before the screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DocumentReader.Instance().functionality().getStartDocReaderForResult()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
            isReading = true;

        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    /**
     * Sends the same broadcast as stopScanner, so any screen listening for it closes.
     */
    public void stopRFIDReader(@NonNull final Context context) {
        finishActivity(context);
    }

    /**
     * Broadcasts the "finishActivity" action to this app's package only. It then clears every
     * completion and both screen flags, so later notifications from the closing screen find no
     * completion.
     */
    private void finishActivity(@NonNull final Context context) {
        Intent broadcastIntent = new Intent("finishActivity");
        broadcastIntent.setPackage(context.getPackageName());
        if (context != null) context.sendBroadcast(broadcastIntent);
        unregisterReceiver();
    }

    /**
     * Operation 12109 receives the storage and application paths. Any non-empty reply counts as
     * update support, and its downloadDbJson flag decides between downloading and immediate
     * success. A null or empty reply reports false with code 1.
     */
    public void prepareDatabase(@NonNull final Context context,
                                @NonNull String databaseID,
                                @NonNull IDocumentReaderPrepareCompletion completion) {
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (context == null) {
            RegulaLog.d("Failed: Context cannot be null");
            if (completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            return;
        }
        if (databaseID == null) {
            RegulaLog.d("Failed: Database cannot be null");
            if (completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            return;
        }
        try {
            // The wrapper is created here if needed. A creation or JSON parse failure reaches the
            // catch below and reports false.
            checkNativeWrapper(context);
            JSONObject jsParams = new JSONObject();
            Common.safePutKeyValue(jsParams, "initParam", new InitParam(storagePath, applicationPath).toJson());
            boolean isAutoupdateAvailable = false;
            boolean isDownloadNeeded = false;
            String processResult = coreWrapper.Process(12109, null, jsParams.toString());
            if (processResult != null && !processResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(processResult);
                isAutoupdateAvailable = true;
                isDownloadNeeded = jsonObject.optBoolean("downloadDbJson");
            }

            if (isAutoupdateAvailable) {
                if (isDownloadNeeded) runAutoUpdate(context, databaseID, completion);
                else completion.onPrepareCompleted(true, null);
            } else
                completion.onPrepareCompleted(false, new DocumentReaderException(1, "Processed core data cannot be null"));
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onPrepareCompleted(false, new DocumentReaderException(e));
        }
    }

    /**
     * Sets the paths from the context, then deletes the database files. It returns false for a
     * null context or any exception.
     */
    public boolean removeDatabase(@NonNull final Context context) {
        if (context == null) return false;
        try {
            initApplicationPath(context);
            return removeExternalResources(applicationPath);
        } catch (Exception e) {
            RegulaLog.e(e);
            return false;
        }
    }

    /**
     * Downloads the database descriptor for the given id and reports through the prepare
     * completion.
     */
    public void runAutoUpdate(@NonNull final Context context,
                              @NonNull String databaseID,
                              @NonNull IDocumentReaderPrepareCompletion completion) {
        if (context == null) {
            RegulaLog.d("Show scanner failed: Context cannot be null");
            if (completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            return;
        }
        if (databaseID == null) {
            RegulaLog.d("Completion is null, ignore");
            if (completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            return;
        }
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        try {
            if (checkNativeWrapper(context)) {
                // A download that is still running keeps going and only its completion is
                // replaced.
                if (dbDownloadTask != null && dbDownloadTask.getStatus() != AsyncTask.Status.FINISHED)
                    ((DbDownloadTask) dbDownloadTask).setNewCompletion(completion);
                else {
                    // The database address setting, then the database id, then "/db.json".
                    String fullPath = context.getString(R.string.db_base_url) + databaseID + "/db.json";
                    dbDownloadTask = new DbDownloadTask(fullPath, completion, true).execute();
                }
            }
        } catch (Exception ex) {
            completion.onPrepareCompleted(false, new DocumentReaderException(ex));
        }
    }

    /**
     * Cancels only a RUNNING download, not a pending one. Partial database files are deleted only
     * when a wrapper exists. It returns false when nothing was cancelled.
     */
    public boolean cancelDBUpdate() {
        boolean isCancelled = false;
        if (dbDownloadTask != null && dbDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            isCancelled = dbDownloadTask.cancel(true);
            if (coreWrapper != null) {
                Common.deleteFile(applicationPath + "/temp/db.dat");
                Common.deleteFile(applicationPath + "/update/db.dat");
            }
        }

        return isCancelled;
    }

    /**
     * Operation 12107 failures are only logged. The wrapper object is kept, so a later
     * initializeReader reuses it and a new custom database array has no effect.
     */
    public void deinitializeReader() {
        // Do clean-up as needed
        try {
            if (coreWrapper != null) coreWrapper.Process(12107, null, null);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        if (processingVideoPath != null) FileUtil.deleteDirectory(processingVideoPath);
        videoEncoderCompletion = null;
        documentReaderIsReady = false;
    }

    /**
     * The core log setting is not re-applied from the new ProcessParam.
     */
    public void resetConfiguration() {
        customizationInstance = new ParamsCustomization();
        processParamInstance = new ProcessParam();
        functionalityInstance = new Functionality();
        rfidScenarioInstance = new RfidScenario();
    }

    /**
     * Cleared by deinitializeReader and by removeVideoEncoderCompletion.
     */
    IVideoEncoderCompletion videoEncoderCompletion;

    public void setVideoEncoderCompletion(IVideoEncoderCompletion completion) {
        videoEncoderCompletion = completion;
    }

    public void removeVideoEncoderCompletion() {
        videoEncoderCompletion = null;
    }

    /**
     * Null until startNewSession has run once, so getVideoCaptureSessionId needs at least one
     * session first.
     */
    UUID videoCaptureSessionGuid;
    String processingVideoPath;

    public String getVideoCaptureSessionId() {
        return videoCaptureSessionGuid.toString();
    }

    //privates

    protected DocumentReader() {
        // Defaults give every @NonNull accessor a value and leave the reader not ready with status
        // 0.
        documentReaderIsReady = false;
        documentReaderStatus = null;
        mCurrentProcessingStatus = 0;
        documentReaderResults = new DocumentReaderResults();
        availableScenarios = new ArrayList<>();
        processParamInstance = new ProcessParam();
        functionalityInstance = new Functionality();
        customizationInstance = new ParamsCustomization();
        rfidScenarioInstance = new RfidScenario();
        initializationResponse = new InitializationResponse();
        license = new License();
    }

    /**
     * Each path is set only on the first call, so the first context's directories are used for the
     * life of the instance. Processing video goes under internal files in a folder of its own.
     */
    protected void initApplicationPath(Context context) {
        if (storagePath == null)
            storagePath = new File(context.getExternalFilesDir(null), DocumentReader.RESOURCES_FOLDER_NAME).getPath();
        if (applicationPath == null)
            applicationPath = new File(context.getFilesDir(), DocumentReader.RESOURCES_FOLDER_NAME).getPath();
        if (processingVideoPath == null)
            processingVideoPath = new File(context.getFilesDir(), "ProcessingVideo").getPath();
    }

    /**
     * Static helper working on the shared instance. It builds the wrapper once, with the
     * application context and the already stored paths and custom database, then applies the log
     * flag from processParams. A creation failure is logged and rethrown. It returns false only
     * for a null context.
     */
    static boolean checkNativeWrapper(Context context) throws Exception {
        if (context == null) return false;
        Instance().initApplicationPath(context);
        Context applicationContext = context.getApplicationContext();
        if (Instance().coreWrapper == null) {
            try {
                Instance().coreWrapper = new CoreWrapper(applicationContext, Instance().applicationPath, Instance().customDbArray);
                Instance().setEnableCoreLogs(Instance().processParams().isLogEnable());
            } catch (Exception ex) {
                RegulaLog.d(ex);
                throw ex;
            }
        }

        return Instance().coreWrapper != null;
    }

    /**
     * Builds the core input JSON. With no image params, online mode off, no service URL and
     * autoupdate off, the result holds only the processParam entry. The flags are stored as the
     * string "true".
     */
    protected String getProcessParams(ImageInputParam imageInputParam) {
        JSONObject inputParams = new JSONObject();
        if (imageInputParam != null) {
            Common.safePutKeyValue(inputParams, "imageInputParam", imageInputParam.toJson());
            Common.safePutKeyValue(inputParams, "cameraType", imageInputParam.cameraType);
            // uvTorchEnabled is copied into processParams before processParams are serialized
            // below.
            DocumentReader.Instance().processParams().uvTorchEnabled = imageInputParam.uvTorchEnabled;
        }
        if (functionality().isOnlineMode()) Common.safePutKeyValue(inputParams, "online", "true");
        if (functionality().getServiceURL() != null && !functionality().getServiceURL().isEmpty())
            Common.safePutKeyValue(inputParams, "serviceURL", functionality().getServiceURL());
        if (functionality().isDatabaseAutoupdate()) Common.safePutKeyValue(inputParams, "dbAutoUpdate", String.valueOf(true));

        Common.safePutKeyValue(inputParams, PROCESS_PARAM, DocumentReader.Instance().processParams().getCoreJson());

        // Face metadata is added only when the array is non-empty. put() declares JSONException,
        // so it must be caught here.
        if (DocumentReader.Instance().processParams().faceMetaData != null
                && DocumentReader.Instance().processParams().faceMetaData.length > 0) {
            JSONArray faceMetadata = new JSONArray();
            for (FaceMetaData metaData : DocumentReader.Instance().processParams().faceMetaData) {
                faceMetadata.put(metaData.toJsonObject());
            }
            try {
                inputParams.put("faceMetadata", faceMetadata);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
        return inputParams.toString();
    }

    /**
     * Returns null when the core throws. The elapsed milliseconds are logged in both cases.
     */
    protected String process(byte[] image, ImageInputParam imageInputParam, int operation) {
        RegulaLog.d("Process: Passing to CORE");
        String coreOutput = null;
        long start = System.currentTimeMillis();
        String inputParams = getProcessParams(imageInputParam);
        RegulaLog.d("InputParams: " + inputParams);
        try {
            coreOutput = coreWrapper.Process(operation, image, inputParams);
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", System.currentTimeMillis() - start));

        return coreOutput;
    }

    /**
     * Same as the byte overload, but uses the core's multi-image call with a null fourth argument.
     */
    protected String process(CoreImageData[] images, ImageInputParam imageInputParam, int operation) {
        RegulaLog.d("Process: Passing to CORE");
        String coreOutput = null;
        long start = System.currentTimeMillis();
        String inputParams = getProcessParams(imageInputParam);
        RegulaLog.d("InputParams: " + inputParams);
        try {
            coreOutput = coreWrapper.Process(operation, images, inputParams, null);
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", System.currentTimeMillis() - start));

        return coreOutput;
    }

    /**
     * Only one main completion exists, so registering a new one replaces the previous one.
     */
    private void registerCompletion(IDocumentReaderCompletion completion) {
        documentReaderCompletion = completion;
    }

    /**
     * Clears the main completion and all RFID callbacks, and resets both screen flags so a new
     * scanner or RFID screen can start.
     */
    void unregisterReceiver() {
        documentReaderCompletion = null;

        unregisterRfidReceivers();

        // Reset scanner status
        isShowing = false;
        isReading = false;
    }

    private void registerRfidReaderRequestCompletion(IRfidReaderRequest completion) {
        rfidRequestCompletion = completion;
    }

    private void unregisterRfidReaderRequestCompletion() {
        rfidRequestCompletion = null;
    }

    /**
     * The reader completion is always replaced. The request and notification callbacks are
     * replaced only when non-null.
     */
    private void registerRfidCompletions(IDocumentReaderCompletion completion,
                                         IRfidReaderRequest requestCompletion,
                                         IRfidNotificationCompletion notificationCompletion) {
        rfidReaderCompletion = completion;
        if (requestCompletion != null) rfidRequestCompletion = requestCompletion;
        if (notificationCompletion != null) rfidNotifications = notificationCompletion;
    }

    private void unregisterRfidReceivers() {
        rfidReaderCompletion = null;
        unregisterRfidReaderRequestCompletion();
        unregisterRfidNotificationCompletion();
    }

    private void registerRfidNotificationCompletion(IRfidNotificationCompletion completion) {
        rfidNotifications = completion;
    }

    private void unregisterRfidNotificationCompletion() {
        rfidNotifications = null;
    }

    // Completions supplied by the API client
    IRfidReaderRequest rfidRequestCompletion;
    IRfidNotificationCompletion rfidNotifications;
    private IDocumentReaderCompletion rfidReaderCompletion;
    IDocumentReaderCompletion documentReaderCompletion;

    /**
     * Delivers the shared session results.
     */
    protected void notifyClient(int action, DocumentReaderException error) {
        notifyClient(action, documentReaderResults, error);
    }

    protected void notifyClient(int action, DocumentReaderResults results, DocumentReaderException error) {
        // The completion is copied into a local before unregisterReceiver clears the field, so the
        // final callback still reaches the client.
        IDocumentReaderCompletion completion = documentReaderCompletion;

        // Actions 1, 2 and 3 end the session: callbacks are cleared and any saved scenario is
        // restored. Other actions keep the completion registered for further calls.
        if (action == 3
                || action == 2
                || action == 1) {
            unregisterReceiver();
            if (savedScenario != null)
                DocumentReader.Instance().processParams().setScenario(savedScenario);
            savedScenario = null;
        }
        if (completion != null)
            completion.onCompleted(action, results, error);
    }

    /**
     * Unlike notifyClient, this never unregisters anything.
     */
    protected void notifyRfidClient(int action, DocumentReaderResults results, DocumentReaderException error) {
        IDocumentReaderCompletion completion = rfidReaderCompletion;
        if (completion != null)
            completion.onCompleted(action, results, error);
    }

    protected void sendRfidNotification(int notification, @Nullable Bundle bundle) {
        IRfidNotificationCompletion completion = rfidNotifications;
        if (completion != null)
            completion.onRfidNotification(notification, bundle);
    }

    /**
     * The static log flag changes even without a wrapper. checkNativeWrapper applies the process
     * param flag when it creates one.
     */
    public void setEnableCoreLogs(boolean enableCoreLogs) {
        if (coreWrapper != null) coreWrapper.setEnableLogs(enableCoreLogs);
        RegulaLog.isEnableLog = enableCoreLogs;
    }

    /**
     * Certificates passed before the wrapper exists are dropped without notice.
     */
    public void addPKDCertificates(@NonNull List<PKDCertificate> certificatesList) {
        if (coreWrapper != null)
            coreWrapper.AddPKDCertificates(certificatesList);
    }

    public void clearPKDCertificates() {
        if (coreWrapper != null)
            coreWrapper.ClearPKDCertificates();
    }

    /**
     * The completion is registered, so the crop screen's outcome comes back through notifyClient.
     * isShowing is not set here.
     */
    void startManualCrop(@NonNull Context context, @NonNull IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing))
            return;

        if (!DocumentReader.Instance().processParams().isManualCropAvailable()) {
            completion.onCompleted(3, null, new DocumentReaderException(1, "ManualCrop setting is not turn on in the processParams"));
            return;
        }
        if (documentReaderResults == null) {
            completion.onCompleted(3, null, new DocumentReaderException(1, "Latest document reader results are empty"));
            return;
        }

        try {
            registerCompletion(completion);
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null,
                    new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    // Stops at the first file that could not be deleted
    boolean removeExternalResources(String rootPath) {
        // Deletion runs in the order temp copy, update copy, main database, resources. If the temp
        // copy cannot be deleted, the method returns false and the other three files remain.
        return Common.deleteFile(rootPath + "/temp/db.dat")
                && Common.deleteFile(rootPath + "/update/db.dat")
                && Common.deleteFile(rootPath + "/db.dat")
                && Common.deleteFile(rootPath + "/resource.dat");
    }

    private void performMigration(Context context) {
        // The external-storage location of db.dat, which is moved into the internal folder below.
        File deprecatedDBPath = new File(storagePath + "/db.dat");
        File newDBPath = new File(applicationPath + "/db.dat");

        // Migration 1
        // Check if an old db.dat exists in external storage and a new one doesn't
        if (deprecatedDBPath.exists() && !newDBPath.exists()) {
            // Move old db.dat from app-specific external storage to the internal app folder
            Common.moveFile(storagePath, "db.dat", applicationPath);
        }

        // Migration 2 (cleanup of resource.dat and the db directory)
        Common.deleteFile(applicationPath + "/resource.dat");
        // resource.dat is deleted on every init. The db subfolder is removed only when it is a
        // directory, while db.dat itself stays.
        String dbDirPath = applicationPath + "/db";
        File dbDirFile = new File(dbDirPath);
        if (dbDirFile.isDirectory() && dbDirFile.exists()) {
            Common.deleteDirectory(dbDirPath);
        }
    }
}

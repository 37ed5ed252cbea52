/*
 * Collects the user's personal details and identity document data on one screen, typed by hand or
 * filled in by scanning a document with the document reader library, then saves them to
 * preferences and opens the selfie step. onResume prepares the reader's database and initializes
 * it with a bundled license before any scan can run. Each scan or gallery result goes through the
 * shared completion callback into displayResults, which fills the form, saves the document
 * portrait to storage and hands it to a background face detection task. Two text watchers mask the
 * date fields as DD/MM/YYYY and share the current field; the birth-date watcher also records the
 * birth year in selectyear, which the Next handler turns into the age checks in validateFields.
 * Choosing a document type from a popup reveals the document fields and clears the form when the
 * type changes.
 */
package com.elnetro.simregistration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.microsoft.projectoxford.face.FaceServiceClient;
import com.microsoft.projectoxford.face.contract.Face;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;
import com.elnetro.simregistration.common.ImageHelper;
import com.elnetro.simregistration.common.LocaleHelper;
import com.elnetro.simregistration.common.LogHelper;
import com.elnetro.simregistration.common.Logger;
import com.elnetro.simregistration.common.NetworkDetailsProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity and any other class can read it. setUiAfterDetection
     * stores the first detected face ID of the latest document portrait here, and FaceListAdapter
     * compares row IDs against it to decide which thumbnail to highlight.
     */
    public static UUID mFaceId0;

    private EditText mFirstNameEt, mLastNameEt, mDobEt, mEmailEt;
    private TextView mNextTv;
    private ImageView mSelfieIv, mPhotoIdIv;
    private LinearLayout mCapturePhotoIdLayout, mCaptureSelfieLayout;

    /**
     * Request code checked in onActivityResult. A gallery result goes to the document reader only
     * when it carries this code together with RESULT_OK.
     */
    private final int REQUEST_BROWSE_PICTURE = 11;

    private String TAG = MainActivity.class.getName();
    private TextView display_hint;

    private PopupWindow popupWindow;
    /**
     * Set to false when the popup opens and to true when an option is clicked. Option clicks run
     * later, so documentType returns it before any of them can run.
     */
    private boolean is_valueSelected = false;
    private EditText idtype, idexpiredate, documentno;
    /**
     * Age-check inputs filled by the Next handler from selectyear. currentyear is this year,
     * validateYear is the birth year plus 10, and maxagelimt is the difference in years.
     * validateFields rejects the birth date when validateYear is above currentyear or maxagelimt
     * is above 120.
     */
    int maxagelimt, currentyear, validateYear;
    /**
     * Four-digit birth year, written by the date of birth watcher whenever all eight digits are
     * present. It keeps its last value (0 before any full date) until the next complete date is
     * parsed.
     */
    private int selectyear;
    /**
     * Index of the active scenario in the list built after reader initialization. ScenarioAdapter
     * paints the row at this index light gray.
     */
    private int selectedPosition;
    /**
     * When true and a completed scan reports a chip page, the completion callback reads the chip
     * before showing the results.
     */
    private boolean doRfid;

    /**
     * Chooses which field updateLabel writes to: 1 for date of birth, 2 for expiry date. Any other
     * value writes nothing.
     */
    private int calenderhint = 0;
    private TextView titleText;
    private ImageView back_event;

    private TextView scan_doc;
    /**
     * Document type recorded from an earlier popup opening. resetAllviews compares it with the
     * newly chosen type to decide whether to clear the form. An empty value means no type has been
     * recorded yet.
     */
    private String documentSelectType = "";

    /**
     * Receives the day picked in the date picker listener; updateLabel formats it into a field.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Single builder instance reused for the "no face detected" prompt in setUiAfterDetection.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * Shown while face detection runs. It is dismissed either by setUiAfterDetection or by the
     * timeout runnable.
     */
    ProgressDialog progressDialog;

    /**
     * Request code sent with the runtime permission request made by mayRequestCall.
     */
    private final int REQUEST_CALL = 200;
    /**
     * The view that started the last scan. The no-face prompt takes its context from this view's
     * root, so that prompt needs a scan started from the scan button.
     */
    private View clickableview = null;

    // Text being formatted by the date watchers
    String current = "";
    /**
     * Placeholder mask used by both date watchers. Typed digits replace its leading characters:
     * the three digits "120" become "120MYYYY", which is shown as "12/0M/YYYY".
     */
    String ddmmyyyy = "DDMMYYYY";
    /**
     * Reused by both watchers to look up the number of days in the typed month and year.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * Main-thread handler that posts the detection timeout and removes it again when detection
     * ends.
     */
    Handler handler = new Handler();
    // Closes the progress dialog if face detection takes too long
    Runnable runnable = new Runnable() {
        // Runs 30000 ms after DetectionTask.onPreExecute posts it. The null and isShowing checks
        // make it do nothing if the dialog was already closed.
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(runnable);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds all views and installs the listeners. The document reader is set up in onResume
        // instead, so setup is retried each time the screen comes back while the reader is still
        // not ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_details);

        mFirstNameEt = findViewById(R.id.firstname);
        mLastNameEt = findViewById(R.id.lastname);
        mDobEt = findViewById(R.id.dob);
        mEmailEt = findViewById(R.id.email);
        idtype = findViewById(R.id.idtype);
        idexpiredate = findViewById(R.id.idexpiredate);
        documentno = findViewById(R.id.documentno);
        display_hint = findViewById(R.id.display_hint);

        /*for selfie*/
        mSelfieIv = findViewById(R.id.captured_selfie_iv);
        mPhotoIdIv = findViewById(R.id.captured_photo_id_iv);
        mCapturePhotoIdLayout = findViewById(R.id.capture_photo_id_proof_layout);
        mCaptureSelfieLayout = findViewById(R.id.capture_face_layout);
        mNextTv = findViewById(R.id.next_tv);
        dialogBuilder = NiftyDialogBuilder.getInstance(this);

        // The user cannot cancel this dialog, so only the code paths that call dismiss can close
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        titleText = findViewById(R.id.page_tittle);

        back_event = findViewById(R.id.back_event);
        scan_doc = findViewById(R.id.scan_doc);


        // A scan tap first needs every permission checked by mayRequestCall. If any is missing,
        // the tap ends there and the user must tap again after granting. With all permissions, a
        // document type must also be chosen before the scanner opens; its results arrive in
        // completion.
        scan_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the permission check so that setUiAfterDetection has a context for
                // its dialog once the scan finishes.
                clickableview = v;//for capture another data
                if (mayRequestCall()) {
                    if (!idtype.getText().toString().equals("")) {
                        DocumentReader.Instance().showScanner(MainActivity.this, completion);
                    } else {
                        // Single-button alert with gotoactivity 0, so its button only closes the
                        // dialog.
                        showDialoglanguage(MainActivity.this, getString(R.string.alert), getString(R.string.document_type), getResources().getString(R.string.okay),
                                null, true, 0);
                    }
                }

            }
        });
        titleText.setText(getResources().getString(R.string.enter_personal_details));
        back_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Logger.print(TAG, "LangCode " + AppPreferences.instance().getLanguage());

        mCaptureSelfieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Any open popup is closed and the keyboard hidden before a new popup is built, so the new
        // one replaces the old and is not covered by the keyboard.
        idtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                KeyboardUtils.hideSoftKeyboard(getApplicationContext(), idtype);
                documentType();
            }

        });

        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block repeated taps while validation and navigation run. It is
                // enabled again by validateFields on failure, by the no-internet branch, and by
                // onResume when the user returns.
                mNextTv.setEnabled(false);
                // Example in 2024 with selectyear 2010: validateYear is 2020 and maxagelimt is 14,
                // both accepted. With selectyear 2016, validateYear is 2026, which is above 2024,
                // so validateFields rejects the date.
                validateYear = selectyear + 10;

                Calendar calendar = Calendar.getInstance();
                currentyear = calendar.get(Calendar.YEAR);
                System.out.println("Select year>>>>>>>>>>>" + selectyear);
                System.out.println("Select year>>validateYear>>>>>>>>>>>" + validateYear);
                System.out.println("Select year>>currentyear>>>>>>>>>>>" + currentyear);
                maxagelimt = currentyear - selectyear;

                // All values are trimmed before validation and trimmed again when saved, so
                // surrounding spaces never reach preferences.
                boolean isFieldValid = validateFields(mFirstNameEt.getText().toString().trim(),
                        mLastNameEt.getText().toString().trim(),
                        mDobEt.getText().toString().trim(),
                        mEmailEt.getText().toString().trim(),
                        idtype.getText().toString().trim(),
                        documentno.getText().toString().trim(),
                        idexpiredate.getText().toString().trim());
                // The values are saved before the network check, so they stay stored even when the
                // no-internet alert stops the user here.
                if (isFieldValid) {
                    /**
                     * Saving data in Shared preferences
                     */
                    AppPreferences.instance().saveStringValue("firstname",
                            mFirstNameEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("lastname",
                            mLastNameEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("email",
                            mEmailEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("dob",
                            mDobEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("documentType",
                            idtype.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("idnumber",
                            documentno.getText().toString().trim());
                    AppPreferences.instance().saveStringValue("expiryDate",
                            idexpiredate.getText().toString().trim());

                    // On this path Next is re-enabled explicitly. After the selfie screen starts,
                    // the button stays disabled until onResume runs.
                    if (!NetworkDetailsProvider.getInstance().isConnectingToInternet()) {
                        Logger.showAlert(MainActivity.this, getString(R.string.alert), getString(R.string.no_internet));
                        mNextTv.setEnabled(true);
                        return;
                    }
                    Intent II_capture = new Intent(MainActivity.this, SelfiImageValidation.class);
                    startActivity(II_capture);
                }
            }
        });

        // Only stores the picked date in myCalendar. updateLabel must run afterwards to show it,
        // and calenderhint decides which field receives it.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };

        // Masks the expiry field as DD/MM/YYYY while the user types. The watcher calls setText on
        // its own field, which fires the watcher again; the comparison with current ends that
        // second pass because the text then equals current.
        idexpiredate.addTextChangedListener(new TextWatcher() {



            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    // Removes every character that is not a digit, dots included, so only typed
                    // digits remain. cleanC does the same to the previously formatted text.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor position is one place per digit plus one per slash already passed.
                    // Two or three digits pass one slash, four or more pass two. For example, 4
                    // digits give 4 + 2 = 6, just after the second slash of "12/05/YYYY".
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    // With fewer than 8 digits, the rest of the mask is appended. With 8 or more,
                    // only the first 8 digits are parsed and the text is rebuilt from them, so
                    // extra digits are dropped.
                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }else{
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day  = Integer.parseInt(clean.substring(0,2));
                        int mon  = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));

                        // The month is limited to 1..12 and the day to the real length of that
                        // month. "31022023" gives month 2; February 2023 has 28 days, so the
                        // result is "28/02/2023". "00132024" becomes "01/12/2024".
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(year, mon-1, 1);
                        day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;

                        day = (day==0) ? 1: day;
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }
                    // The try only guards the substring calls. If clean is shorter than 8
                    // characters at this point, the text is shown without slashes.
                    try {
                        clean = String.format("%s/%s/%s", clean.substring(0, 2),
                                clean.substring(2, 4),
                                clean.substring(4, 8));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // The selection is kept between 0 and the new text length, because
                    // setSelection past the end of the text throws.
                    sel = sel < 0 ? 0 : sel;
                    // current is shared with the date of birth watcher, so each watcher's equality
                    // check compares against whichever date field was formatted last.
                    current = clean;
                    idexpiredate.setText(current);
                    idexpiredate.setSelection(sel < current.length() ? sel : current.length());
                }



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same masking as the expiry watcher. In addition, it records the birth year in selectyear
        // whenever 8 digits are parsed, including when displayResults sets the text from a scan.
        mDobEt.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }else{
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day  = Integer.parseInt(clean.substring(0,2));
                        int mon  = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));
                        // Taken before the month and day are limited. Limiting never changes the
                        // year, so this matches the year shown in the field.
                        selectyear = year;
                        Calendar calendar = Calendar.getInstance();
                        int currentyear = calendar.get(Calendar.YEAR);


                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(year, mon-1, 1);
                        day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;

                        day = (day==0) ? 1: day;
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }
                    try {
                        clean = String.format("%s/%s/%s", clean.substring(0, 2),
                                clean.substring(2, 4),
                                clean.substring(4, 8));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    mDobEt.setText(current);
                    mDobEt.setSelection(sel < current.length() ? sel : current.length());
                }



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Disables long press and the text selection action mode on the name, date of birth and
        // email fields, so no copy or paste menu appears. Returning false from onCreateActionMode
        // stops the action mode from starting at all.
        mFirstNameEt.setLongClickable(false);
        mLastNameEt.setLongClickable(false);

        mDobEt.setLongClickable(false);
        mEmailEt.setLongClickable(false);
        mFirstNameEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        mLastNameEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        mDobEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        mEmailEt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    /**
     * Clears the personal and document fields only when a type was recorded earlier and it differs
     * from the type now in idtype. Callers set idtype before calling. Example: recorded type
     * Passport, new choice Identity card: the form is emptied and Identity card becomes the
     * recorded type. Choosing the same type again keeps the entered data.
     */
    private void resetAllviews() {
        System.out.println("id  select type" + idtype.getText().toString().trim());
        if (!documentSelectType.equals("") && !documentSelectType.trim().equals(idtype.getText().toString().trim())) {
            documentSelectType = idtype.getText().toString();

            // Clearing the date fields runs their watchers, which refill them with the DD/MM/YYYY
            // mask unless the empty text equals current.
            mFirstNameEt.setText("");
            mLastNameEt.setText("");
            mDobEt.setText("");
            idexpiredate.setText("");
            documentno.setText("");
            mEmailEt.setText("");
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen: re-enables Next, closes a leftover popup, shows the
        // document fields once a type exists, toggles the expiry hint, and prepares the document
        // reader while it is not ready.
        super.onResume();
        mNextTv.setEnabled(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (!idtype.getText().toString().equals("")) {
            setvisibility();
        }
        // The expiry hint is visible only while the expiry field is empty.
        if (idexpiredate.getText().toString().equals("")) {
            display_hint.setVisibility(View.VISIBLE);
        } else {
            display_hint.setVisibility(View.GONE);
        }

        // Setup is asynchronous and chained. prepareDatabase handles the "Full" database, and
        // initializeReader is called with the license bytes only from its completion. The
        // "Initializing" dialog shows the download percentage and stays up until initialization
        // finishes, whether it succeeds or fails.
        if (!DocumentReader.Instance().getDocumentReaderIsReady()) {//if document reader is not prepared
            final AlertDialog initDialog = showDialog("Initializing");
            final byte[] license;
            try {
                // The license is read fully into memory before the asynchronous calls start, so
                // closing the stream at the end of this block does not affect the later
                // initializeReader call.
                InputStream licInput = getResources().openRawResource(R.raw.regula);
                license = new byte[licInput.available()];
                licInput.read(license);
                DocumentReader.Instance().prepareDatabase(this, "Full", new IDocumentReaderPrepareCompletion() {
                    @Override
                    public void onPrepareProgressChanged(int progress) {//you can show progress of database downloading if you need
                        initDialog.setTitle("Downloading database: " + progress + "%");
                    }

                    @Override
                    public void onPrepareCompleted(final boolean status, DocumentReaderException error) {//method will be invoked after preparing database task completion.
                        // Initialization is attempted whatever status database preparation
                        // reported; only initStatus decides what happens next.
                        DocumentReader.Instance().initializeReader(MainActivity.this, license, new IDocumentReaderInitCompletion() {
                            @Override
                            public void onInitCompleted(boolean initStatus, DocumentReaderException error) {//method will be invoked after initialization DocumentReader object.
                                if (initDialog.isShowing())
                                    initDialog.dismiss();
                                // Switches off the scanner's help animation before any scan.
                                DocumentReader.Instance().customization().edit().setShowHelpAnimation(false).apply();
                                if (initStatus) {
                                    String scenario = DocumentReader.Instance().processParams().scenario;

                                    // Requests dates as dd/MM/yyyy, the same layout the form
                                    // fields use. displayResults puts a value in that layout that
                                    // is longer than 8 characters into the field unchanged.
                                    DocumentReader.Instance().processParams().dateFormat = "dd/MM/yyyy";

                                    List<DocumentReaderScenario> scenarios = DocumentReader.Instance().availableScenarios;

                                    ArrayList<String> scenariosList = new ArrayList<>();
                                    // Collects the names of all available scenarios, in the
                                    // reader's order.
                                    for (int i = 0; i < scenarios.size(); i++) {
                                        scenariosList.add(scenarios.get(i).name);
                                    }
                                    // When no scenario is set, the first available one is used.
                                    // The adapter built next serves only to find that scenario's
                                    // index for selectedPosition, which stays 0 if the lookup
                                    // throws.
                                    if (scenario == null || scenario.isEmpty()) {
                                        scenario = scenariosList.get(0);
                                        DocumentReader.Instance().processParams().scenario = scenario;
                                    }

                                    ScenarioAdapter scenariosAdapter = new ScenarioAdapter(MainActivity.this, android.R.layout.simple_list_item_1, scenariosList);
                                    selectedPosition = 0;
                                    try {
                                        selectedPosition = scenariosAdapter.getPosition(scenario);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    Log.d("RegistrationActivity", String.valueOf(error));


                            }
                        });

                    }
                });
                licInput.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Lists scenario names and marks the row at selectedPosition light gray. Every other row is
     * reset to transparent, because rows are reused and would otherwise keep an old highlight.
     */
    class ScenarioAdapter extends ArrayAdapter<String> {

        public ScenarioAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (position == selectedPosition) {
                view.setBackgroundColor(Color.LTGRAY);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }

    //to convert path to bitmap

    public Bitmap getmBitmap(String path) {
        // Decodes the file at one eighth of its width and height, then stretches the result to
        // exactly 512 by 512 pixels without keeping the aspect ratio. Returns null if decoding or
        // scaling throws.
        Bitmap bitmap = null;

        BitmapFactory.Options bfoptions = new BitmapFactory.Options();
        bfoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bfoptions.inSampleSize = 8;
        try {
            bitmap = BitmapFactory.decodeFile(path, bfoptions);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
            return scaled;
        } catch (Exception e) {
            bitmap = null;
        }
        return null;
    }

    /**
     * Zero-pads every one-digit part between slashes and joins the parts with no separators.
     * "5/6/90" gives "050690" and "12/11/2030" gives "12112030". A value without slashes is
     * returned as is, padded only if it is a single character.
     */
    private String convertdateformate(String value) {
        String[] datelist = value.split("/");
        String dob = "";
        for (int i = 0; i < datelist.length; i++) {
            System.out.println("dateyear month<<<<<<" + i + ">>>>>>>>>" + datelist[i] + ">>>>>>>>>" + datelist[i].length());
            if (datelist[i].length() == 1) {
                dob = dob + "0" + datelist[i];
            } else {
                dob = dob + datelist[i];
            }


        }
        return dob;
    }

    /**
     * Reads the joined value as ddMMyy and writes it as dd/MM/yyyy, so "050690" becomes
     * "05/06/1990". A two-digit year is placed in the window around the current date that
     * SimpleDateFormat uses, while a four-digit year such as the one in "12112030" is taken as
     * written, giving "12/11/2030". Any parse failure returns an empty string.
     */
    private String dateconveration(String value) {
        String date = "";
        try {

            System.out.println("parse date " + value);
            DateFormat originalFormat = new SimpleDateFormat("ddMMyy");
            Date date1 = originalFormat.parse(value);
            DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
            date = targetFormat.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("parse date return " + value);
        return date;

    }

    //for save document and selfie images
    private String saveBitmap(Bitmap btm) {
        // The file goes into the public DCIM directory and its name contains the current date's
        // text form, so each save gets a new name. The path is returned even if writing throws, so
        // a caller can receive a path with no image behind it.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/BLG_" + Calendar.getInstance().getTime() + " _.jpg";


        try (FileOutputStream out = new FileOutputStream(root)) {
            // Quality 100 is the highest JPEG setting.
            btm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Formats myCalendar as dd/MM/yyyy using the UK locale and writes it into the field chosen by
     * calenderhint. That field's date watcher then runs on the new text.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        if (calenderhint == 1) {
            mDobEt.setText(sdf.format(myCalendar.getTime()));
        } else if (calenderhint == 2) {
            idexpiredate.setText(sdf.format(myCalendar.getTime()));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only images picked from the gallery are handled. The bitmap is limited to about 1920 by
        // 1080, a loading dialog is stored in loadingDialog, and recognition reports to the same
        // completion as camera scans, which closes that dialog.
        super.onActivityResult(requestCode,resultCode,data);

        if (resultCode == RESULT_OK && requestCode ==  REQUEST_BROWSE_PICTURE) {//in case of image selected from a gallery
            // Only a single picked image, given through getData, is processed; otherwise nothing
            // happens.
            if (data.getData() != null) {//if only one image selected
                Bitmap bitmap = getBitmap(data.getData(),1920,1080);
                loadingDialog = showDialog("Processing image");
                DocumentReader.Instance().recognizeImage(bitmap,completion);
            }
        }
    }
    //method for getting Bitmap image from gallery
    private Bitmap getBitmap(Uri path,int newWidth,int newHeight) {
        // Decodes in two passes. The first reads only the image size, and because that uses up the
        // stream, a fresh stream is opened for the second pass, which decodes at the computed
        // sample size.
        ContentResolver resolver = getContentResolver();
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        try {
            if (inputStream != null) inputStream.close();
            inputStream = resolver.openInputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With the size known from the first pass, the sample size is chosen against the requested
        // bounds before the full decode.
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(inputStream,null, options);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For 4000 by 3000 against 1920 by 1080, the halves are 2000 and 1500; 1500 / 2 = 750 is not
     * above 1080, so the loop stops at 2 and the image decodes as 2000 by 1500. The result is 1
     * unless half of each dimension exceeds its bound.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;


        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }



    /**
     * Portrait from the last scanned document; FaceListAdapter cuts face thumbnails out of it.
     */
    private Bitmap mBitmap0;
    /**
     * Dialog opened for a gallery image; the completion callback closes it when recognition
     * finishes.
     */
    private AlertDialog loadingDialog;
    // Result codes: 1 completed, 2 cancelled, 3 error
    private IDocumentReaderCompletion completion = new IDocumentReaderCompletion() {
        // Shared by camera scans and gallery recognition. For a completed result with doRfid set
        // and a chip page present, it sets chip access from the value stored as Mrz (field type
        // 51), with "^" and line breaks removed, or else from field type 159 as a password. It
        // then starts the chip reader and shows the results when that read completes or is
        // cancelled. Otherwise the results are shown directly. Cancel and error are only logged.
        @Override
        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
            if (action == 1){
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (doRfid && results != null && results.chipPage != 0) {
                    String Mrz = results.getTextFieldValueByType(51);

                    if (Mrz != null && !Mrz.isEmpty()) {
                        Mrz = Mrz.replace("^", "");
                        Mrz = Mrz.replace("\n", "");
                        DocumentReader.Instance().rfidScenario().setMrz(Mrz);
                        DocumentReader.Instance().rfidScenario().setPacePasswordType(1);
                    } else {
                        String can = results.getTextFieldValueByType(159);

                        if (can != null && !can.isEmpty()) {
                            DocumentReader.Instance().rfidScenario().setPassword(can);
                            DocumentReader.Instance().rfidScenario().setPacePasswordType(2);
                        }
                    }
                    DocumentReader.Instance().startRFIDReader(MainActivity.this, new IDocumentReaderCompletion() {
                        @Override
                        public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
                            // A chip read that completes or is cancelled both show its results; an
                            // error leaves the form as it is.
                            if (action == 1 || action == 2) {
                                displayResults(results);
                            }
                        }
                    });
                } else {
                    displayResults(results);
                }
            } else if (action == 2){
                Log.d("while scaning Error", "Scanning was cancelled");
            } else if (action == 3){
                Log.d("while scaning Error", String.valueOf(error));
            }

        }

    };
    /**
     * Builds a JPEG for face detection from the saved image. An image wider than 600 pixels is
     * scaled to width 600 with its aspect ratio kept, so 1200 by 900 becomes 600 by 450. Any other
     * image is compressed at its decoded size. Both paths use quality 70 and pass the bytes to a
     * new DetectionTask. A failure such as an undecodable file is printed, and no task starts.
     */
    private void detect(String imagepath, int index) {
        try {
            Bitmap preview_bitmap = BitmapFactory.decodeFile(imagepath);
            int previewWidth = preview_bitmap.getWidth();
            int previewHeight = preview_bitmap.getHeight();
            Bitmap bmp = null;
            ByteArrayInputStream inputStream;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (previewWidth>600){
                // Multiplying before dividing keeps integer precision: 900 * 600 / 1200 = 450.
                bmp = Bitmap.createScaledBitmap(preview_bitmap, 600, previewHeight*600/previewWidth, false);
                bmp.compress(Bitmap.CompressFormat.JPEG,70,bos);
                inputStream = new ByteArrayInputStream(bos.toByteArray());
                new DetectionTask(index).execute(inputStream);
            }else{
                bmp = Bitmap.createScaledBitmap(preview_bitmap, 600, 600, false);
                preview_bitmap.compress(Bitmap.CompressFormat.JPEG,70,bos);
                inputStream = new ByteArrayInputStream(bos.toByteArray());
                new DetectionTask(index).execute(inputStream);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Background task of face detection.
    private class DetectionTask extends AsyncTask<InputStream, String, Face[]> {
        /**
         * Cleared when detection throws. onPostExecute passes it on, so the UI can tell a failed
         * call apart from a successful one.
         */
        private boolean mSucceed = true;
        private int mIndex;
        DetectionTask(int index) {
            mIndex = index;
        }
        /**
         * Runs off the main thread and sends the image stream to the face service, asking for face
         * IDs only. If the call throws, the task returns null and publishes the error text;
         * onProgressUpdate shows a fixed string whatever text is published.
         */
        @Override
        protected Face[] doInBackground(InputStream... params) {
            // Get an instance of face service client to detect faces in image.
            FaceServiceClient faceServiceClient = AppController.getFaceServiceClient();
            try{
                publishProgress(getString(R.string.detecting));
                // Start detection.
                return faceServiceClient.detect(
                        params[0],  /* Input stream of image to detect */
                        true,       /* Whether to return face ID */
                        false,       /* Whether to return face landmarks */
                        /* Which face attributes to analyze */null);
            }  catch (Exception e) {
                mSucceed = false;
                publishProgress(e.getMessage());
                Log.e("DetectionTask","<<<<"+e.getMessage());
                return null;
            }
        }
        /**
         * Shows the progress dialog and arms the 30-second timeout before the background work
         * begins.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            handler.postDelayed(runnable,30000);
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(getString(R.string.progress_dialog_title));
        }
        /**
         * Always passes the constant 1 as the index, not mIndex.
         */
        @Override
        protected void onPostExecute(Face[] result) {
            setUiAfterDetection(result, 1/* Set the face thumbnail */, mSucceed /* Show detection succeed toast */);
        }
    }

    /**
     * Restores the user's chosen locale before reading any string. On success it logs the face
     * count and, when at least one face was found, stores the first face ID in mFaceId0. When
     * succeed is false, result can be null, and only the success branch reads it.
     */
    private void setUiAfterDetection(Face[] result, int index, boolean succeed){
        LocaleHelper.setLocale(MainActivity.this, AppPreferences.instance().getLanguage());

        if (succeed) {
            addLog("Response: Success. Detected " + result.length + " face(s) in image"
                    + index);
            FaceListAdapter faceListAdapter = new FaceListAdapter(result, index);
            if(faceListAdapter.faces.size()!=0){
                // The first face in the service's answer becomes the reference face for later
                // screens and for highlighting.
                mFaceId0 = faceListAdapter.faces.get(0).faceId;
                try {
                    if (result.length==0){
                        mNextTv.setText(getString(R.string.capture));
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
                                .setCustomView(R.layout.capture_photo_again, clickableview.getRootView().getContext());
                        ((TextView) dialogBuilder.findViewById(R.id.dialog_result)).setText(getString(R.string.no_face_detected));
                        TextView cancelTv = dialogBuilder.findViewById(R.id.text_cencle);
                        cancelTv.setText(getString(R.string.cancel));
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        // && binds tighter than ||, so this reads: (index 0 and no mBitmap0) or (index 1 and no
        // mBitmap0) or index 2. When it is false, the timeout runnable is what closes the progress
        // dialog.
        if (index == 0 && mBitmap0 == null || index == 1 && mBitmap0 == null || index == 2){
            progressDialog.dismiss();
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Adds the message to the verification log kept by LogHelper.
     */
    private void addLog(String log) {
        LogHelper.addVerificationLog(log);
    }
    /**
     * Adapter over detected faces that pairs each face with a thumbnail cut from mBitmap0 using
     * the face rectangle.
     */
    private class FaceListAdapter extends BaseAdapter {
        // The detected faces.
        List<Face> faces = new ArrayList<>();

        // The thumbnails of detected faces.
        List<Bitmap> faceThumbnails = new ArrayList<>();

        int mIndex;

        /**
         * A null detection result leaves both lists empty, so the count is zero.
         */
        FaceListAdapter(Face[] detectionResult, int index ) {
            mIndex = index;
            // Add detected faces to the list.
            if (detectionResult != null) {
                // Arrays.asList gives a fixed-size list backed by the result array, so faces
                // cannot grow after this.
                faces = Arrays.asList(detectionResult);
                // Generate the face thumbnails.
                for (Face face : faces) {
                    try {
                        Bitmap faceBitmap = ImageHelper.generateFaceThumbnail( mBitmap0, face.faceRectangle);

                        faceThumbnails.add(faceBitmap);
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
            // The row position doubles as its ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given; its ID is reset to the position on every
            // call.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_face, parent, false);
            }

            convertView.setId(position);

            // Show the face thumbnails.
            Bitmap curFaceThumb = faceThumbnails.get(position);

            // Highlight the first detected face of the first image.
            if(mIndex == 0 && faces.get(position).faceId.equals(mFaceId0)) {
                curFaceThumb = ImageHelper.highlightSelectedFaceThumbnail(curFaceThumb);
            }

            ((ImageView) convertView.findViewById(R.id.image_face)).setImageBitmap(curFaceThumb);
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button

        switch (item.getItemId()) {
            // The Up button closes the screen; super still handles the item afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Methods to validate fields from Personal Details screen
     *
     * @param firstName First Name and Other Name
     * @param lastName  Surname
     * @param dob       DOB
     * @param email     Email address
     * @return True or False
     */
    private boolean validateFields(String firstName, String lastName, String dob, String email, String document_type, String document_num, String docexpriydate) {

        // Checks run in a fixed order and stop at the first failure, which shows one alert:
        // document type, first name, last name, date of birth, age, email present, email format,
        // document number, expiry date. A date that still contains D, M or Y is incomplete,
        // because the watchers fill missing digits with those mask letters.
        boolean isAllFullfill = false;
        // Checking Document Type
        if (TextUtils.isEmpty(document_type)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.document_type_alert));
        }
        // Checking First Name
        else if (TextUtils.isEmpty(firstName)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.first_name_alert));
        }
        // Checking Last Name
        else if (TextUtils.isEmpty(lastName)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.last_name_alert));
        }
        // Checking DOB
        else if (TextUtils.isEmpty(dob) || dob.contains("D") || dob.contains("M") || dob.contains("Y")) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.dob_alert));
        } else if (validateYear > currentyear || maxagelimt>120) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.valid_dob_alert1));
        }
        // Checking Email Address
        else if (TextUtils.isEmpty(email)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.email_alert));
        } else if (!Logger.isEmailValid(email)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getResources().getString(R.string.email_wrong));
        } else if (TextUtils.isEmpty(document_num)) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.document_number_alert));
        } else if (TextUtils.isEmpty(docexpriydate) || docexpriydate.contains("D") || docexpriydate.contains("M") || docexpriydate.contains("Y")) {
            isAllFullfill = false;
            Logger.showAlert(this, getString(R.string.alert), getString(R.string.document_expiredate_alert));
        }

        else {
            isAllFullfill = true;
        }
        // After a failure Next is enabled again so the user can retry; after success it stays
        // disabled while the next screen opens.
        mNextTv.setEnabled(!isAllFullfill);

        return isAllFullfill;
    }

    /**
     * Hides the Softkeyboard after the data is filled.
     *
     * @param activity The activity from which the softkeyboard is to be hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct
        // window token from it.
        View view = activity.getCurrentFocus();
        // If no view is focused, create a new one. This is just to grab the
        // window token from.
        if (view == null)
            view = new View(activity);
        // Flag 0 hides the keyboard without extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the document type popup and shows it under idtype. Each of the five options runs the
     * same steps in order: reveal the document fields, write the chosen label into idtype, close
     * the popup, mark the selection, and call resetAllviews, which relies on idtype already
     * holding the new label.
     */
    private boolean documentType() {
        is_valueSelected = false;
        View view = getLayoutInflater().inflate(R.layout.activity_popup_documentview, null);
        TextView passport = view.findViewById(R.id.passport);
        TextView driving_license = view.findViewById(R.id.driving_license);
        TextView identity_card = view.findViewById(R.id.identity_card);
        TextView asylum_certificate = view.findViewById(R.id.asylum_certificate);
        TextView other = view.findViewById(R.id.other);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_animation_sms);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setFocusable(false);
        // With a background drawable set, touches outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(idtype, 1, 1);

        passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvisibility();
                idtype.setText(getResources().getString(R.string.passport));
                popupWindow.dismiss();
                is_valueSelected = true;
                resetAllviews();
            }
        });
        driving_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvisibility();
                idtype.setText(getResources().getString(R.string.driving_lic));
                popupWindow.dismiss();
                is_valueSelected = true;
                resetAllviews();
            }
        });
        identity_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvisibility();
                idtype.setText(getResources().getString(R.string.identity_card));
                popupWindow.dismiss();
                is_valueSelected = true;
                resetAllviews();
            }
        });
        asylum_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvisibility();
                idtype.setText(getResources().getString(R.string.asylum_certificate));
                popupWindow.dismiss();
                is_valueSelected = true;
                resetAllviews();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvisibility();
                idtype.setText(getResources().getString(R.string.other));
                popupWindow.dismiss();
                is_valueSelected = true;
                resetAllviews();
            }
        });

        // Records the type shown when the popup opens, but only if none is recorded yet. If idtype
        // is empty at this moment, the recorded type stays empty and the next choice clears
        // nothing.
        if (documentSelectType.equals("")) {
            documentSelectType = idtype.getText().toString();
        }

        return is_valueSelected;

    }


    /**
     * Shows the expiry and document number fields once a type exists; nothing here hides them
     * again.
     */
    private void setvisibility() {
        idexpiredate.setVisibility(View.VISIBLE);
        documentno.setVisibility(View.VISIBLE);
    }


    /**
     * Non-cancellable dialog with a plain layout. Callers must dismiss the returned dialog
     * themselves.
     */
    private AlertDialog showDialog(String title) {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.simple_dialog, null);
        dlgAlert.setTitle(title);
        dlgAlert.setView(view);
        dlgAlert.setCancelable(false);
        return dlgAlert.show();
    }

    /**
     * Generic alert; with singleButton true, only the positive button is added. When gotoactivity
     * is 1, the positive button opens the language screen with FLAG_ACTIVITY_CLEAR_TOP and a
     * finishPage extra, then finishes act. Any other value only closes the dialog.
     */
    public AlertDialog showDialoglanguage(final Activity act, CharSequence title, CharSequence msg,
                                          CharSequence buttonYes, CharSequence buttonNo,
                                          boolean singleButton, final int gotoactivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//closes the dialog and goes to the language screen
                if (gotoactivity == 1) {
                    Intent i = new Intent(act, ChooseLanguageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("finishPage", true);
                    act.startActivity(i);
                    act.finish();
                }

            }
        });
        if (!singleButton) {
            builder.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {//closes the dialog

                }
            });
        }
        return builder.show();
    }

    /**
     * Returns true only below Android 6.0, where grants are made at install time, or when camera,
     * read storage and write storage are all granted. Otherwise it either shows a rationale dialog
     * whose button opens this app's settings page, or asks for the missing permissions with
     * REQUEST_CALL, and returns false in both cases.
     */
    private boolean mayRequestCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int checkCall = checkSelfPermission(Manifest.permission.CAMERA);//try permission
        int checkCallStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);//try permission
        int checkCallWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);//try permission
        StringBuffer stringBuffer = new StringBuffer();
        List<String> listPermissionsNeeded = new ArrayList<>();


        if (checkCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            stringBuffer.append("Camera,");
        }
        if (checkCallWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkCallStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {

            // The rationale check is true after an earlier denial that did not choose "don't ask
            // again". In that case the settings page is offered instead of a new system request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.permission_alert)).setMessage(getString(R.string.permission_nedd_takephoto));
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.elnetro.simregistration"));
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Requests only the permissions found missing above.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CALL);

            }

            return false;
        }
        return true;


    }
    /**
     * Fills the form from a scan result. The values used as first name, last name, date of birth,
     * expiry and document number come from field types 9, 8, 5, 3 and 2. A date that is null, or
     * that contains a slash and is longer than 8 characters, is set as returned; any other date is
     * normalized through convertdateformate and dateconveration, so "5/6/90" becomes "05/06/1990".
     * A null results object changes nothing.
     */
    private void displayResults(DocumentReaderResults results) {
        if (results != null) {

            String firstname,lastname,DOB,documentno_str,ExpiryDat;
            firstname = results.getTextFieldValueByType(9);
            lastname = results.getTextFieldValueByType(8);
            DOB = results.getTextFieldValueByType(5);
            ExpiryDat = results.getTextFieldValueByType(3);
            documentno_str = results.getTextFieldValueByType(2);

            Log.d("expiredate", ExpiryDat+"\n");
            Log.d("expiredate DOB", DOB+"\n");


                mFirstNameEt.setText(firstname);
                mLastNameEt.setText(lastname);
                documentno.setText(documentno_str);
                if(ExpiryDat == null || ExpiryDat.contains("/")&&ExpiryDat.length()>8){
                    idexpiredate.setText(ExpiryDat);
                }else{
                    idexpiredate.setText(dateconveration(convertdateformate(ExpiryDat)));
                }
                if(DOB == null || DOB.contains("/")&&DOB.length()>8){
                    mDobEt.setText(DOB);
                }else{
                    mDobEt.setText(dateconveration(convertdateformate(DOB)));
                }


            // Logs every recognized text field value, looked up by field type and language ID.
            if (results.textResult != null && results.textResult.fields != null) {
                for (DocumentReaderTextField field : results.textResult.fields) {
                    String value = results.getTextFieldValueByType(field.fieldType, field.lcid);
                    Log.d("MainActivity", value+"\n");

                }
            }
            Bitmap face_image = results.getGraphicFieldImageByType(201);
            // face_image ends up holding the image found for type 207.
            face_image = results.getGraphicFieldImageByType(207);

            if (face_image != null) {

                // The portrait is saved and its path stored in SessionManager under
                // "id_proff_path". It is placed in mBitmap0 before detect runs, because
                // FaceListAdapter cuts thumbnails from mBitmap0.
                String id_proff_path = saveBitmap(face_image);
                SessionManager.putString("id_proff_path", id_proff_path, getApplicationContext());

                mBitmap0 = face_image;
                detect(id_proff_path, 0);

                // Scales to a height of 480 with the aspect ratio kept: a 300 by 400 portrait
                // gives a ratio of 0.75 and a width of 360.
                double ratio = (double) face_image.getWidth() / face_image.getHeight();
                int heights = 480;
                int widths = (int) (ratio * heights);

                Bitmap selfie_photo = Bitmap.createScaledBitmap(
                        face_image, widths, heights, false);
            }


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // The expiry hint is hidden after any non-null result, since the fields have just been
            // filled.
            display_hint.setVisibility(View.GONE);
        }
    }


}

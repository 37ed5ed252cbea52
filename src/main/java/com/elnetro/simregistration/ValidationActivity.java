/*
 * Lets the user review and submit personal and identity-document details. onResume fills the form
 * from AppPreferences and shows the ID photo and the selfie from paths kept by SessionManager. Two
 * TextWatchers keep the date-of-birth and expiry fields in a dd/mm/yyyy mask. On submit, the
 * fields are checked in order, the values are saved back to AppPreferences, and
 * ApiRequest.uploadData is called; an errcode of 0 moves on to ResultActivity. The DOB watcher
 * writes selectyear, and the submit handler turns it into the age values that validateFields
 * reads.
 */
package com.elnetro.simregistration;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnetro.simregistration.common.Logger;
import com.elnetro.simregistration.common.NetworkDetailsProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationActivity extends BaseActivity {
    private String TAG = ValidationActivity.class.getName();
    private EditText mFirstNameEt, mLastNameEt, mDobEt, mEmailEt, mPhoneNoEt, documenttype, documentnumber, docexpiredate;
    private ImageView mPhotoIdIv, mSelfieIv;
    private ProgressBar mProgressBar;
    private TextView mSubmitTv;
    private TextView  titleText;
    private ImageView  back_event;
    /**
     * Last text that the expiry-date watcher wrote. Comparing against it stops the watcher's own
     * setText from being reformatted a second time.
     */
    String current = "";
    /**
     * Placeholder that pads a partly typed date: the digits typed so far replace its leading
     * characters.
     */
    String ddmmyyyy = "DDMMYYYY";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.validate_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleText = findViewById(R.id.page_tittle);
        back_event = findViewById(R.id.back_event);

        titleText.setText(getResources().getString(R.string.enter_personal_details));

        back_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow in the page header goes to MainActivity the same way backAction
                // does.
                Intent intent = new Intent(ValidationActivity.this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
                finish();
            }
        });



        mPhotoIdIv = findViewById(R.id.photo_id);
        mSelfieIv = findViewById(R.id.selfie_id);

        mProgressBar = findViewById(R.id.progressBar);

        mDobEt = findViewById(R.id.dob);
        mEmailEt = findViewById(R.id.email);
        mFirstNameEt = findViewById(R.id.firstname);
        mLastNameEt = findViewById(R.id.lastname);
        mPhoneNoEt = findViewById(R.id.phone_no);
        mSubmitTv = findViewById(R.id.submit_tv);
        documenttype = findViewById(R.id.documenttype);
        documentnumber = findViewById(R.id.documentnumber);
        docexpiredate = findViewById(R.id.docexpiredate);

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSubmitTv.setEnabled(false);
                // Derived from the year last parsed by the DOB watcher. validateFields rejects the
                // date when year + 10 is after the current year, or when the current year minus
                // the year exceeds 120. For a year five before the current one, validateYear is
                // five past the current year, so the date is refused.
                validateYear = selectyear + 10;
                currentyear = Calendar.getInstance().get(Calendar.YEAR);
                maxagelimt = currentyear - selectyear;
                mProgressBar.setVisibility(View.VISIBLE);
                mSubmitTv.setEnabled(false);
                // check network connection
                if (!NetworkDetailsProvider.getInstance().isConnectingToInternet()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSubmitTv.setEnabled(true);
                    Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.no_internet));
                    return;
                }

                // phone number without the leading "+"
                String phoneNo = mPhoneNoEt.getText().toString().trim();
                // Drops the leading "+" that onResume prepends to the stored number, so MOBILE_NO is
                // saved without it. A number typed without one is kept whole.
                phoneNo = phoneNo.startsWith("+") ? phoneNo.substring(1) : phoneNo;

                // validate all fields
                if (validateFields(mFirstNameEt.getText().toString().trim(), mLastNameEt.getText().toString().trim(),
                        mDobEt.getText().toString().trim(), mEmailEt.getText().toString().trim(),
                        phoneNo,   documenttype.getText().toString().trim(), documentnumber.getText().toString().trim(), docexpiredate.getText().toString().trim())) {

                    // validateFields hides the progress bar and re-enables the button when it
                    // starts, so both are set again here for the upload.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mSubmitTv.setEnabled(false);

                    // save data in preferences
                    AppPreferences.instance().saveStringValue(StringKeys.FIRST_NAME, mFirstNameEt.getText().toString().trim());
                    // Values are saved before the upload, so they come back through onResume even
                    // if the request fails. uploadData itself receives only the activity and a
                    // callback.
                    AppPreferences.instance().saveStringValue(StringKeys.LAST_NAME, mLastNameEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue(StringKeys.EMAIL, mEmailEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue(StringKeys.DATE_OF_BIRTH, mDobEt.getText().toString().trim());
                    AppPreferences.instance().saveStringValue(StringKeys.MOBILE_NO, phoneNo);
                    AppPreferences.instance().saveStringValue(StringKeys.DOCUMENT_TYPE, documenttype.getText().toString().trim());
                    AppPreferences.instance().saveStringValue(StringKeys.ID_NUMBER, documentnumber.getText().toString().trim());
                    AppPreferences.instance().saveStringValue(StringKeys.ID_EXPIRY_DATE, docexpiredate.getText().toString().trim());


                    // call API for save data
                    ApiRequest.instance().uploadData(ValidationActivity.this, new ApiResponse() {
                        @Override
                        public void HandleResponse(int statusCode, JSONObject responseObj) {
                            // The spinner and button are reset before the response is read, so
                            // they stay usable when the JSON lacks errcode and the exception is
                            // only printed.
                            mProgressBar.setVisibility(View.GONE);
                            mSubmitTv.setEnabled(true);
                            Logger.print(TAG, " Response save data " + responseObj.toString());
                            try {
                                // errcode 0 opens ResultActivity and closes this screen. Any other
                                // code shows the server's errmsg and the user stays here.
                                if (responseObj.getInt("errcode") == 0) {
                                    startActivity(new Intent(ValidationActivity.this, ResultActivity.class));
                                    finish();
                                } else {
                                    Logger.showAlert(ValidationActivity.this, getString(R.string.alert), responseObj.getString("errmsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void ErrorResponse(int statusCode, String errorMessage) {
                            mProgressBar.setVisibility(View.GONE);
                            mSubmitTv.setEnabled(true);
                            Logger.print(TAG, " Errror save data " + errorMessage);
                            // Every transport error, whatever its status code, is shown as the
                            // timeout message.
                            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.timeout));
                        }
                    });
                }
            }
        });

        // format input as dd/mm/yyyy
        docexpiredate.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The setText below fires this watcher again with the text it just wrote; this
                // equality check ends that second pass.
                if (!s.toString().equals(current)) {
                    // Keeps only digits. Dots are removed as well, so the slashes of the mask
                    // disappear and only the typed digits remain.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // The cursor goes after the last digit, plus one for each slash passed. For
                    // example, 3 digits give position 4 in 12/3M/YYYY, and 5 digits give 7 in
                    // 12/34/5YYY.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    // With fewer than 8 digits, the placeholder fills the rest: 123 becomes
                    // 123MYYYY, then 12/3M/YYYY. An empty field becomes DD/MM/YYYY, which is why
                    // validateFields refuses text that contains D, M or Y.
                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        //get input date from textfield
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));
                        int year_current = Calendar.getInstance().get(Calendar.YEAR);

                        // Month is clamped to 1..12. The day is then clamped to that month's
                        // length in that year, and a day of 0 becomes 1. For example,
                        // "31022020" becomes 29/02/2020.
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        // Uses day 1 of the chosen month (Calendar months start at 0), so
                        // getActualMaximum returns that month's length, including February in a
                        // leap year.
                        cal.set(year, mon - 1, 1);

                        day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                        // Once there are 8 or more digits, only the first 8 are read, so any extra
                        // typing is dropped.
                        clean = String.format("%02d%02d%02d", day == 0 ? 1 : day, mon, year);
                    }

                    try {
                        // Splits the 8 characters into dd/mm/yyyy. A string shorter than 8 makes
                        // substring throw; the exception is caught, and clean is kept without
                        // slashes.
                        clean = String.format("%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Deleting a slash leaves the digits unchanged, so the cursor steps back one.
                    // On an empty field that step gives -1, which becomes 0 here.
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    docexpiredate.setText(current);
                    // The cursor never goes past the end of the new text.
                    docexpiredate.setSelection(sel < current.length() ? sel : current.length());
                }
            }


        });

        // maximum limit of age
        mDobEt.addTextChangedListener(new TextWatcher() {
            // This field's own last text; the expiry-date watcher keeps the outer one.
            String current = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Applies the same mask as the expiry field, but to the date of birth.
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

                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        //get input date from textfield
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        // Besides formatting, this stores the year for the age checks made on
                        // submit. It changes only once 8 digits are present, so a partial date
                        // keeps the previous year, which is 0 before any full date.
                        selectyear = Integer.parseInt(clean.substring(4, 8));
                        int year_current = Calendar.getInstance().get(Calendar.YEAR);

                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(selectyear, mon - 1, 1);

                        day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                        clean = String.format("%02d%02d%02d", day == 0 ? 1 : day, mon, selectyear);
                    }

                    try {
                        clean = String.format("%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    mDobEt.setText(current);
                    mDobEt.setSelection(sel < current.length() ? sel : current.length());
                }
            }


        });

        // Turns off long-click on these four fields; the phone and document fields keep it.
        mFirstNameEt.setLongClickable(false);
        mLastNameEt.setLongClickable(false);
        mDobEt.setLongClickable(false);
        mEmailEt.setLongClickable(false);

        KeyboardUtils.hideSoftKeyboard(getApplicationContext(),this.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Shared by both date watchers, and each watcher sets it before reading the month's length.
     */
    Calendar cal = Calendar.getInstance();
    int  maxagelimt;
    int  validateYear;
    int  currentyear;
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Copies a picked date into myCalendar and writes it to the DOB field.
     */
    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // custom time format
            updateLabel();
        }
    };
    private int selectyear;
    private void updateLabel() {
        // Writes the date with dashes. setText then runs the DOB watcher, which strips the dashes,
        // shows the date as dd/mm/yyyy and takes its year for the age checks.
        String myFormat = "dd-MM-yyyy";
        // A fixed locale keeps the output independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        mDobEt.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the saved values replace anything typed but not
        // submitted.
        mFirstNameEt.setText(AppPreferences.instance().getStringValue(StringKeys.FIRST_NAME));
        mLastNameEt.setText(AppPreferences.instance().getStringValue(StringKeys.LAST_NAME));
        mEmailEt.setText(AppPreferences.instance().getStringValue(StringKeys.EMAIL));
        // Setting the DOB and expiry text runs their watchers, which reformat the text; for the
        // DOB, the watcher also sets selectyear.
        mDobEt.setText(AppPreferences.instance().getStringValue(StringKeys.DATE_OF_BIRTH));
        mPhoneNoEt.setText("+" + AppPreferences.instance().getStringValue(StringKeys.MOBILE_NO));

        documenttype.setText(AppPreferences.instance().getStringValue(StringKeys.DOCUMENT_TYPE));
        documentnumber.setText(AppPreferences.instance().getStringValue(StringKeys.ID_NUMBER));
        docexpiredate.setText(AppPreferences.instance().getStringValue(StringKeys.ID_EXPIRY_DATE));


      // get bitmap from path
        Bitmap bitmap = getmBitmap1(SessionManager.getString("id_proff_path",this));
        mPhotoIdIv.setImageBitmap(bitmap);


//get bitmap from path
        Bitmap bitmap1 = getmBitmap1(SessionManager.getString("selfi_profilepic",this));
        mSelfieIv.setImageBitmap(bitmap1);


    }

    // back press management
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same route as the back key.
        if (item.getItemId() == android.R.id.home) {
            backAction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backAction();
        super.onBackPressed();
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward and
     * the activities above it are closed; then this activity finishes.
     */
    private void backAction() {
        Intent intent = new Intent(ValidationActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only that field's alert is
     * shown. The spinner and button are reset on entry, so the user can retry after any failure.
     * The age checks use validateYear, currentyear and maxagelimt, which the click handler sets
     * just before the call. The phone length is counted without the "+", so 6 to 16 characters
     * pass.
     */
    private boolean validateFields(String firstName, String lastName, String dob, String email, String phoneNo,String documenttype, String documentnumber, String docexpiredate) {
        mProgressBar.setVisibility(View.GONE);
        mSubmitTv.setEnabled(true);
        if (TextUtils.isEmpty(firstName)) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.first_name_alert));
            return false;
        } else if (TextUtils.isEmpty(lastName)) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.last_name_alert));
            return false;
        } else if(TextUtils.isEmpty(dob)|| dob.contains("D")||dob.contains("M")|| dob.contains("Y")){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.dob_alert));
            return false;
        }else if (validateYear > currentyear){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.valid_dob_alert1));
            return false;
        }else if (maxagelimt > 120){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.valid_dob_alert1));
            return false;
        }else if (TextUtils.isEmpty(email)) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.email_alert));
            return false;
        } else if (!Logger.isEmailValid(email)) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getResources().getString(R.string.email_wrong));
            return false;
        }  else if (TextUtils.isEmpty(phoneNo)) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.phone_number_alert));
            return false;
        } else if (phoneNo.length() > 16 || phoneNo.length() < 6) {
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert), getString(R.string.phone_number_invalid_alert));
            return false;
        } else if(TextUtils.isEmpty(documenttype)){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.document_type_alert));
            return false;
        }else if(TextUtils.isEmpty(documentnumber)){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.document_number_alert));
            return false;
        }else if(TextUtils.isEmpty(docexpiredate)|| docexpiredate.contains("D")||docexpiredate.contains("M")|| docexpiredate.contains("Y")){
            Logger.showAlert(ValidationActivity.this, getString(R.string.alert),getString(R.string.document_expiredate_alert));
            return false;
        }

        return true;
    }

    /**
     * Used for both the ID photo and the selfie. When decodeFile returns null, the ImageView is
     * left with no image.
     */
    public Bitmap getmBitmap1(String path){
        Bitmap mBitmap;
        mBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        // Forces the image to 600x600 regardless of the source aspect ratio, without filtering.
        // A missing or unreadable file gives no bitmap.
        if (mBitmap != null) mBitmap = Bitmap.createScaledBitmap(mBitmap, 600 , 600, false);
        return  mBitmap;

    }

}

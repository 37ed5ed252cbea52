/*
 * Runs the screen where the user enters a four-digit verification code sent by SMS. onCreate binds
 * the views through init, starts the SMS Retriever client and a 30-second countdown, and schedules
 * a runnable that clears the stored "otp" value after 180000 ms, which is three minutes. Each
 * change to the hidden edit text is mirrored into four digit boxes by introducePIN. A
 * four-character entry equal to the "otp" value in SessionManager opens MainActivity, and the next
 * button repeats that check and turns the boxes red on a mismatch. Resending asks the API for a
 * new code and restarts both timers, while back and destroy clear the stored code.
 */
package com.elnetro.simregistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.elnetro.simregistration.Receiver.PinNumberReceiver;
import com.elnetro.simregistration.common.Logger;
import com.elnetro.simregistration.widget.CircleCountDownView;

import org.json.JSONObject;

public class PinActivity extends BaseActivity{
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private TextView mImage1, mImage2, mImage3, mImage4;
    private LinearLayout mInputNumber_lay,otp_progress,resendlayout;
    private LinearLayout activity_pin_verification_input_lay;
    private ScrollView scrollview;
    private TextView titleText;
    private ImageView back_event;
    private TextView mEditPinNumber,otp_label,next_tv,resend_otp;
    /**
     * Trimmed text of mEditPinNumber, refreshed on every text change; it stays null until the
     * first change, so pressing next before typing compares the stored code with null, which
     * equals() rejects.
     */
    private String mStr_Pin;
    private PinNumberReceiver myBroadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Only read by the input layout's click handler and never reassigned in this class, so a tap
     * on that layout always opens the keyboard.
     */
    private boolean mHideKeyBoard = true;
    private String TAG = PinActivity.class.getSimpleName();
    Handler timerHandler = new Handler();
    // Clears the stored OTP once it has expired
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("OTP expire");
              SessionManager.putString("otp","",getApplicationContext());
        }
    };
       /**
        * Holds the timer from the latest startTimer call; the cancel and onFinish calls elsewhere
        * act only on this instance.
        */
       CountDownTimer countDownTimer;
       /**
        * Tick count passed to countDownView as progress out of 30; it is reset to 1 before each
        * startTimer call.
        */
       int progress;
    protected CircleCountDownView countDownView;


    @Override
    protected void onResume() {
        super.onResume();
        // Uses the filter and receiver built in onCreate, which always runs before the first
        // onResume; onDestroy unregisters the receiver.
        registerReceiver(myBroadcastReceiver, intentFilter);
    }



    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must follow setContentView because it looks up the digit boxes, label and edit text
        // that the listeners below rely on.
        this.setContentView(R.layout.otpscreen);
        init();
        // setStatusBarColor exists only from API 21, so the status bar is tinted only on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,  R.color.colorPrimaryDark_ststusbar));
        }
        intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        myBroadcastReceiver = new PinNumberReceiver(this);
        // Asks Play services to start listening for the verification SMS; both outcomes only log,
        // so manual entry works whether or not the retriever starts.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Successfully started retriever");

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "Failed to start retriever");

            }
        });

        // These lookups must come before startTimer, whose callbacks use countDownView,
        // otp_progress and resendlayout.
        countDownView = findViewById(R.id.circle_count_down_view);
        resend_otp = findViewById(R.id.resend_otp);
        resendlayout  = findViewById(R.id.resend_pin);
        otp_progress = findViewById(R.id.otp_progress);
        activity_pin_verification_input_lay =  findViewById(R.id.activity_pin_verification_input_lay);
        scrollview =  findViewById(R.id.loginid);

        // Starting at 1 makes the first tick draw 1 of 30.
        progress = 1;
        startTimer();
        // Clearing mEditPinNumber fires onTextChanged, so introducePIN also runs with an empty pin
        // before the colours and label are reset here.
        resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImage1.setText("");
                mImage2.setText("");
                mImage3.setText("");
                mImage4.setText("");
                mEditPinNumber.setText("");
                mImage1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mImage2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mImage3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mImage4.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                view1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                view2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                view3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                view4.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                otp_label.setTextColor(getResources().getColor(R.color.black));
                Logger.print(TAG,"LangCode "+ AppPreferences.instance().getLanguage());
                if (!AppPreferences.instance().getLanguage().equals("hu")) {
                    otp_label.setText(getResources().getString(R.string.verification_code)+" +" + AppPreferences.instance().getStringValue("mobile_no"));
                } else {
                    otp_label.setText(getResources().getString(R.string.verfication_code_send_to) +" +" + AppPreferences.instance().getStringValue("mobile_no")+getResources().getString(R.string.code_send_to));
                }
                resendOtp(AppPreferences.instance().getStringValue("mobile_no"));
                // Removing the pending expiry first leaves only one runnable queued, so an older
                // one cannot clear the newly received code before its full three minutes.
                timerHandler.removeCallbacks(timerRunnable);
                timerHandler.postDelayed(timerRunnable, 180000);
                progress = 1;
                startTimer();
                // The resend control is shown again only by the timer's onFinish, after the 30
                // seconds run out.
                resendlayout.setVisibility(View.GONE);
                otp_progress.setVisibility(View.VISIBLE);

            }
        });
        activity_pin_verification_input_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        try {

            // mInputNumber_lay is bound in init to the same id as
            // activity_pin_verification_input_lay. The touch listener above returns false, so taps
            // still reach this click handler, which focuses the hidden field and shows the
            // keyboard.
            mInputNumber_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHideKeyBoard) {
                        mEditPinNumber.requestFocus();
                        KeyboardUtils.showSoftKeyboard(PinActivity.this, mEditPinNumber);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println("OTP expire started");
        // First expiry: the code fetched before this screen is cleared three minutes after
        // onCreate.
        timerHandler.postDelayed(timerRunnable, 180000);
    }

    /**
     * On errcode 0 it stores the SIM info and saves mobileno, faceendpoint and subscriptionkey
     * into AppPreferences, and verify_code into SessionManager under "otp", the value the text
     * watcher and next button compare with. A non-zero errcode shows errmsg, a null response is
     * ignored, JSON errors are only printed, and ErrorResponse shows the timeout alert.
     */
    private void resendOtp(String mobilrNo) {
        ApiRequest.instance().validateSimDetails(mobilrNo, new ApiResponse() {
            @Override
            public void HandleResponse(int code, JSONObject response) {
                if (response != null) {
                    try {
                        System.out.println("responce of login >>>>>");
                        if (response.getInt("errcode") == 0) {
                            AppPreferences.instance().saveSimInfo(mobilrNo);
                            String mobileno = response.getString("mobileno").trim();
                            String endPoint = response.getString("faceendpoint").trim();
                            String otp = response.getString("verify_code").trim();
                            String SubscriptionKey = response.getString("subscriptionkey").trim();
                            SessionManager.putString("otp",otp,getApplicationContext());
                            AppPreferences.instance().saveStringValue("mobile_no",mobileno);
                            AppPreferences.instance().saveStringValue("endPoint",endPoint);
                            AppPreferences.instance().saveStringValue("SubscriptionKey",SubscriptionKey);

                        } else {
                            Logger.showAlert(PinActivity.this, PinActivity.this.getString(R.string.alert), response.getString("errmsg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int code, String errorMessage) {
                Logger.showAlert(PinActivity.this, PinActivity.this.getString(R.string.alert), getResources().getString(R.string.timeout));
            }
        });


    }

    private void startTimer() {
        // A 30000 ms timer with a 1000 ms interval. onTick runs about once a second, and after n
        // ticks progress is n + 1. onFinish draws the last value, hides the progress layout, shows
        // the resend layout and sets the received-code label.
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                countDownView.setProgress(progress,30);
                progress++;
            }

            @Override
            public void onFinish() {
                countDownView.setProgress(progress,30);
                otp_progress.setVisibility(View.GONE);
                resendlayout.setVisibility(View.VISIBLE);
                otp_label.setTextColor(getResources().getColor(R.color.black));
                otp_label.setText(getResources().getString(R.string.otp_recived));

            }
        };
        countDownTimer.start();

    }

    /**
     * Binds the digit boxes, underline views, label and hidden edit text. It also sets the title
     * and the initial label and attaches the back, text-change and next listeners.
     */
    public void init() {
        mImage1 = findViewById(R.id.activity_pin_number_number_one);
        mImage2 = findViewById(R.id.activity_pin_number_number_two);
        mImage3 = findViewById(R.id.activity_pin_number_number_three);
        mImage4 = findViewById(R.id.activity_pin_number_number_four);
        titleText = findViewById(R.id.page_tittle);
        back_event = findViewById(R.id.back_event);
        titleText.setText(getResources().getString(R.string.verify_mobile));
        back_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling onFinish directly switches the screen to its resend state before
                // finishing; the timer itself is cancelled later in onDestroy.
                countDownTimer.onFinish();
                PinActivity.this.finish();
            }
        });
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        next_tv = findViewById(R.id.next_tv);
        otp_label = findViewById(R.id.otp_label);
        otp_label.setTextColor(getResources().getColor(R.color.black));
        // With language "hu" the number is placed between two strings, otherwise it follows
        // verification_code. The same branch is repeated in the resend handler and in
        // introducePIN.
        if (!AppPreferences.instance().getLanguage().equals("hu")) {
            otp_label.setText(getResources().getString(R.string.verification_code)+" +" + AppPreferences.instance().getStringValue("mobile_no"));
        } else {
            otp_label.setText(getResources().getString(R.string.verfication_code_send_to)+" +" + AppPreferences.instance().getStringValue("mobile_no")+getResources().getString(R.string.code_send_to));
        }
        mInputNumber_lay = findViewById(R.id.activity_pin_verification_input_lay);
        mEditPinNumber = findViewById(R.id.activity_pin_number_edit_text);
        mEditPinNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        mEditPinNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means surrounding spaces do not count toward the four characters.
                mStr_Pin = mEditPinNumber.getText().toString().trim();
                introducePIN();
                // Auto-check at exactly four characters. A mismatch leaves the screen as is until
                // next is pressed. On a match the timer is cancelled before MainActivity starts,
                // so onFinish cannot update this finishing screen.
                if (mStr_Pin.length() == 4) {
                    KeyboardUtils.hideSoftKeyboard(getApplicationContext(), mEditPinNumber);
                    mStr_Pin = mEditPinNumber.getText().toString().trim();
                    if (SessionManager.getString("otp",getApplicationContext()).equals(mStr_Pin)){
                        countDownTimer.cancel();
                        Intent intent = new Intent(PinActivity.this, MainActivity.class);
                        PinActivity.this.startActivity(intent);
                        PinActivity.this.finish();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        next_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = SessionManager.getString("otp",getApplicationContext());
                // Requires a non-empty stored code. Otherwise the boxes, underlines and label turn
                // red with the invalid message, and the next keystroke restores them through
                // introducePIN.
                if (!otp.isEmpty() && otp.equals(mStr_Pin)){
                    Intent intent = new Intent(PinActivity.this, MainActivity.class);
                    PinActivity.this.startActivity(intent);
                    PinActivity.this.finish();
                }else{
                    mImage1.setTextColor(getResources().getColor(R.color.red_google));
                    mImage2.setTextColor(getResources().getColor(R.color.red_google));
                    mImage3.setTextColor(getResources().getColor(R.color.red_google));
                    mImage4.setTextColor(getResources().getColor(R.color.red_google));
                    otp_label.setTextColor(getResources().getColor(R.color.red_google));
                    view1.setBackgroundColor(getResources().getColor(R.color.red_google));
                    view2.setBackgroundColor(getResources().getColor(R.color.red_google));
                    view3.setBackgroundColor(getResources().getColor(R.color.red_google));
                    view4.setBackgroundColor(getResources().getColor(R.color.red_google));
                    otp_label.setText(getResources().getString(R.string.invaild_verfication));
                }
            }
        });

    }

    /**
     * Resets colours and label on every change, then fills the boxes from mStr_Pin. For example,
     * "12" gives "1", "2", "", "". Lengths above four match no case, so the boxes keep their
     * previous digits.
     */
    public void introducePIN() {
        mImage1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        mImage2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        mImage3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        mImage4.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        view1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        view2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        view3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        view4.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        otp_label.setTextColor(getResources().getColor(R.color.black));
        if (!AppPreferences.instance().getLanguage().equals("hu")) {
            otp_label.setText(getResources().getString(R.string.verification_code)+" +" + AppPreferences.instance().getStringValue("mobile_no"));
        } else {
            otp_label.setText(getResources().getString(R.string.verfication_code_send_to)+" +" + AppPreferences.instance().getStringValue("mobile_no")+getResources().getString(R.string.code_send_to));
        }
        switch (mStr_Pin.length()) {
            case 0: {
                mImage1.setText("");
                mImage2.setText("");
                mImage3.setText("");
                mImage4.setText("");
                break;
            }
            case 1: {
                mImage1.setText(String.valueOf(mStr_Pin.charAt(0)));
                mImage2.setText("");
                mImage3.setText("");
                mImage4.setText("");
                break;
            }
            case 2: {
                mImage1.setText(String.valueOf(mStr_Pin.charAt(0)));
                mImage2.setText(String.valueOf(mStr_Pin.charAt(1)));
                mImage3.setText("");
                mImage4.setText("");
                break;
            }
            case 3: {
                mImage1.setText(String.valueOf(mStr_Pin.charAt(0)));
                mImage2.setText(String.valueOf(mStr_Pin.charAt(1)));
                mImage3.setText(String.valueOf(mStr_Pin.charAt(2)));
                mImage4.setText("");
                break;
            }
            case 4: {
                mImage1.setText(String.valueOf(mStr_Pin.charAt(0)));
                mImage2.setText(String.valueOf(mStr_Pin.charAt(1)));
                mImage3.setText(String.valueOf(mStr_Pin.charAt(2)));
                mImage4.setText(String.valueOf(mStr_Pin.charAt(3)));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the screen; clearing the code and the pending expiry here
        // covers leaving before three minutes pass.
        SessionManager.putString("otp","",getApplicationContext());
        timerHandler.removeCallbacks(timerRunnable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.putString("otp","",getApplicationContext());
        timerHandler.removeCallbacks(timerRunnable);
        // Cancels the timer so onTick and onFinish do not touch views after destruction.
        countDownTimer.cancel();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button behaves like the back icon in init: the resend state is shown, then
            // the screen finishes.
            countDownTimer.onFinish();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

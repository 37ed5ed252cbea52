/*
 * Takes a SIM number, normalises it, and sends it to the validation API through ApiRequest. On
 * success it stores the returned OTP, mobile number, endpoint and subscription key. It then opens
 * the store listing if the installed version is older than the returned store version, or
 * otherwise opens PinActivity. The Next click handler does the validation and network call and
 * fills playStoreVersion, which VersionCheck then reads. The Next view is disabled during a
 * request and re-enabled on every outcome. The text watcher clears the error state once input
 * passes the same length rule that validatenumber_number applies.
 */
package com.elnetro.simregistration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elnetro.simregistration.common.Logger;
import com.elnetro.simregistration.common.NetworkDetailsProvider;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private PackageManager manager;
	/**
	 * Installed versionCode, read once in onCreate; it stays 0 if the package lookup fails.
	 */
	public int appcurrentversion;
	private EditText simnumber;
	private TextView mNextTv;
	private ProgressBar mProgressBar;
	private TextView titleText, invalid_msg, sim_label;
	private ImageView backbutton, error_icon;
	/**
	 * Filled from the validation response before VersionCheck runs; an empty value makes
	 * VersionCheck report no update.
	 */
	String playStoreVersion = "";
	private String TAG = LoginActivity.class.getName();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

			Window window = this.getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark_ststusbar));
		}

		try {

			manager = this.getPackageManager();
			// manager must be set here because VersionCheck calls it later to read the versionCode
			// again.
			appcurrentversion = manager.getPackageInfo(this.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mProgressBar = findViewById(R.id.progressBar);
		simnumber = findViewById(R.id.simnumber);
		sim_label = findViewById(R.id.sim_label);
		invalid_msg = findViewById(R.id.invalid_msg);
		error_icon = findViewById(R.id.error_icon);
		// Together with the action-mode callback below, this stops text selection and the
		// copy/paste menu on the SIM field.
		simnumber.setLongClickable(false);





		titleText = findViewById(R.id.page_tittle);
		backbutton = findViewById(R.id.backbutton_login);
		titleText.setText("");


		// Runs on any touch event, not just a completed tap. It reopens the language screen and
		// closes this one.
		backbutton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent backIntent = new Intent(LoginActivity.this, ChooseLanguageActivity.class);
				startActivity(backIntent);
				finish();
				return false;
			}
		});

		Logger.print(TAG, "LangCode " + AppPreferences.instance().getLanguage());



		mNextTv = findViewById(R.id.next_tv);
		mNextTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNextTv.setEnabled(false);
				if(!NetworkDetailsProvider.getInstance().isConnectingToInternet()){
					mNextTv.setEnabled(true);
					Logger.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.no_internet));
				} else if(TextUtils.isEmpty(simnumber.getText().toString())){
					Logger.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.please_enter_sim_no));
					mNextTv.setEnabled(true);
				} else {
					final String iccid = validatenumber_number(simnumber.getText().toString());

					// An empty result means validatenumber_number rejected the input, so the field
					// is shown in its error state and no request is sent.
					if(iccid.equals("")){
						sim_label.setTextColor(getResources().getColor(R.color.red_google));
						invalid_msg.setVisibility(View.VISIBLE);
						error_icon.setVisibility(View.VISIBLE);
						mNextTv.setEnabled(true);
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
						ApiRequest.instance().validateSimDetails(iccid, new ApiResponse() {
							@Override
							public void HandleResponse(int code, JSONObject response) {
								mProgressBar.setVisibility(View.GONE);
								mNextTv.setEnabled(true);
								try {
									if (response != null) {
										// A missing key makes the JSON getters throw; the catch
										// below then only prints the error, so the user stays on
										// this screen with Next enabled.
										int errcode = response.getInt("errcode");
										if (errcode == 0) {
											AppPreferences.instance().saveSimInfo(iccid);

											if(response.has("play_store_version"))
											{
												playStoreVersion = response.getString("play_store_version").trim();
											}
											final String mobileNO = response.getString("mobileno").trim();
											final String fendpoint =response.getString("faceendpoint").trim();
											String verifyCode = response.getString("verify_code").trim();
											String subscriptionKey=response.getString("subscriptionkey").trim();
											SessionManager.putString("otp", verifyCode, getApplicationContext());
											AppPreferences.instance().saveStringValue("mobile_no", mobileNO);
											AppPreferences.instance().saveStringValue("endPoint", fendpoint);
											AppPreferences.instance().saveStringValue("SubscriptionKey", subscriptionKey);

											// When an update is needed, the store page opens
											// instead of PinActivity, even though the session
											// values were already saved.
											if(VersionCheck())
												checkAppForProperVersion();
											else {
												// An empty verify_code means no navigation happens
												// after a successful response.
												if (!verifyCode.equals("")) {
													Intent intent = new Intent(LoginActivity.this, PinActivity.class);
													startActivity(intent);
												}
											}
										} else {
											Logger.showAlert(LoginActivity.this, getString(R.string.alert), response.getString("errmsg"));
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void ErrorResponse(int code, String errorMessage) {
								mProgressBar.setVisibility(View.GONE);
								mNextTv.setEnabled(true);
								Logger.showAlert(LoginActivity.this, getString(R.string.alert), getResources().getString(R.string.timeout));
							}
						});

					}
				}
			}
		});

		simnumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// More than 9 characters is the length validatenumber_number accepts, so the error
				// label, message and icon are cleared as soon as that is reached.
				if(s.length() > 9){
					sim_label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					invalid_msg.setVisibility(View.GONE);
					error_icon.setVisibility(View.GONE);
				}
			}
		});

		simnumber.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				// Returning false here stops the selection action mode from starting.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode actionMode) {

			}
		});

	}

	private boolean VersionCheck()
	{
		Log.e("File loger", ">>>>>>>>>>>>>>>>>>VersionCheck called ");

		boolean show = false;


		// Returns true only when a store version was received and the installed versionCode is
		// lower than it. Any parse or lookup exception gives false.
		if(!playStoreVersion.equals("")) {
			try {

				//This value is from the API if user have this version and above then move to next screen
				String porversion;
				if(playStoreVersion.equals("")) {
					porversion = "0";
				}
				else
				{
					porversion = playStoreVersion;
				}

				int versionCode;
				try {
					versionCode = manager.getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					versionCode = 0;
				}
				long appVersion=versionCode;
				// For example, "1.0.8" becomes 10008, so an installed versionCode of 10007 returns
				// true and 10008 returns false.
				long PlayStoreVersion=value(porversion);

				if (appVersion < PlayStoreVersion)       // App Version is Less Than Playstore Version
				{
				    show=true;
				}
				else
                    show=false;// App Version is Equal Or Greater Than PlayStore Version
			} catch (Exception e) {
				Log.e("File loger", ">>>>>>>>>>>>>>>>>>VersionCheck exception "+e.toString());

				e.printStackTrace();
				show = false;
			}
		}

		return show;

	}

	// Converts a dotted version string such as "1.0.8" into a comparable number
	private long value(String string) {
		string = string.trim();
		if (string.contains(".")) {
			final int index = string.lastIndexOf(".");
			// Splits at the last dot and weights everything before it by 100: "1.0.8" gives
			// value("1.0")*100 + 8 = (1*100 + 0)*100 + 8 = 10008. A non-numeric or empty part
			// makes Long.valueOf throw.
			return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
		} else {
			return Long.valueOf(string);
		}
	}


	public void checkAppForProperVersion() {

	try {


		Log.e("File loger", ">>>>>>>>>>>>>>>>>>checkAppForProperVersion");
		// Tries the store app's market URI first and falls back to the web listing when no
		// activity can handle it.
		startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elnetro.simregistration")));
	}
	catch (android.content.ActivityNotFoundException anfe)
	{
		startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.elnetro.simregistration")));
	}
	catch (Exception e)
	{
		Log.e("File loger", ">>>>>>>>>>>>>>>>>>checkAppForProperVersion exception"+e.toString());
		e.printStackTrace();
	}
	}


	@Override
	protected void onResume() {
		super.onResume();
		mNextTv.setEnabled(true);
		View view = this.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard on return only if some view currently holds focus.
		if (view != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// Home finishes the activity, but control still falls through to the superclass
				// handler.
				finish();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void alertDialog() {

		final AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
		LayoutInflater inflater = LoginActivity.this.getLayoutInflater();

		final View toast_layout = inflater.inflate(R.layout.numbervalidation_alert, null);

		TextView moveToNext = toast_layout.findViewById(R.id.movetonext);


		adb.setView(toast_layout);
		// The dialog cannot be dismissed with Back or an outside tap, so its button, which opens
		// PinActivity, is the only way out.
		adb.setCancelable(false);
		final AlertDialog dialog = adb.create();


		moveToNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent login = new Intent(LoginActivity.this, PinActivity.class);
				startActivity(login);
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.alertDialogTheme;
		dialog.show();

	}

	private String validatenumber_number(String number) {
		String s = number;

		// Input beginning with "+" or of 9 characters or fewer returns "", which the caller treats
		// as invalid. Otherwise "00" is stripped, a single leading "0" becomes "43", and anything
		// else gets "43" in front. For example, "0123456789" becomes "43123456789" and
		// "0012345678" becomes "12345678".
		if (!s.startsWith("+") && s.length() > 9) {
			if (s.startsWith("00")) {
				s = s.substring(2);

			} else if (s.startsWith("0")) {
				s = "43" + s.substring(1);
			} else {
				s = "43" + s;
			}
		} else {
			s = "";
		}
		return s;
	}

	@Override
	public void onBackPressed()
	{
		// After the default back handling, this always reopens the language screen rather than
		// whatever was below.
		super.onBackPressed();
		Intent intent1 = new Intent(LoginActivity.this, ChooseLanguageActivity.class);
		startActivity(intent1);
		finish();

	}
}

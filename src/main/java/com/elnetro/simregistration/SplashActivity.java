/*
 * Shows the splash layout for 2000 ms, then opens ChooseLanguageActivity and finishes.
 * getAppSignatures turns each signing certificate of the installed package into a short Base64
 * string built from SHA-256; nothing in this class calls it.
 */
package com.elnetro.simregistration;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class SplashActivity extends BaseActivity {
    Handler mHandler = new Handler();

    /**
     * Number of leading digest bytes kept, which is 72 bits.
     */
    public static final int NUM_HASHED_BYTES = 9;

    /**
     * Length of the final string. Nine bytes encode to exactly 12 Base64 characters, so taking 11
     * drops the last one.
     */
    public static final int NUM_BASE64_CHAR = 11;

    int SPLASH_SCREEN_WAIT_TIME = 2000;
    private static String TAG = SplashActivity.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.splash);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToNextScreen();

            }
        }, SPLASH_SCREEN_WAIT_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops navigateToNextScreen from running after the
        // activity is destroyed, e.g. when the user leaves within the 2 seconds.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void navigateToNextScreen() {
        startActivity(new Intent(this, ChooseLanguageActivity.class));
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    /**
     * Returns one string per signature. If the package cannot be found, the error is logged and
     * the list comes back empty.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appSignatures = new ArrayList<>();
        try {
            final String packageName = getPackageName();
            final PackageManager packageManager = getPackageManager();
            final Signature[] signatures =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                            .signatures;

            for (Signature signature : signatures) {
                // hash returns null only when SHA-256 is unavailable; such entries are skipped.
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {

                    appSignatures.add(String.format("%s", hash));

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }

        return appSignatures;
    }
    private static final String HASH_TYPE = "SHA-256";


    private static String hash(String packageName, String signature) {
        // The digest input is the package name, one space, then the signature as a character
        // string.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashedBytes = messageDigest.digest();
            hashedBytes =
                    Arrays.copyOfRange(hashedBytes, 0, NUM_HASHED_BYTES);
            String base64Hash =
                    Base64.encodeToString(hashedBytes, Base64.NO_PADDING | Base64.NO_WRAP);
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);

            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash));
            return base64Hash;

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return null;
    }
}

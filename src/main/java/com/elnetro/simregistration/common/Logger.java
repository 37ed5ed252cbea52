/*
 * Static helpers for debug logging, a one-button alert dialog and email format checks.
 */
package com.elnetro.simregistration.common;

import android.app.Activity;
import android.util.Log;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

public class Logger {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showAlert(Activity activity, String title, String msg) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isEmailValid(String email) {
        // The whole string must match Android's email address pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

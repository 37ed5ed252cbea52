/*
 * Static helpers that store and read booleans and strings in one SharedPreferences file named
 * "KEY", opened with MODE_MULTI_PROCESS.
 */
package com.elnetro.simregistration;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    public static String TAG = "Make It Simple";
    private static SharedPreferences.Editor editor;

    /**
     * Save the boolean value in sharedPrefrence
     */
    public static void putBoolean(String key, boolean value, Context context) {
        // commit writes synchronously before returning. The editor lives in a shared static field
        // and is replaced on every put.
        editor = context.getSharedPreferences("KEY", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Return boolean value
     */
    public static boolean getBoolean(String key, Context context) {

        SharedPreferences pref = context.getSharedPreferences("KEY", Context.MODE_MULTI_PROCESS);
        // Missing keys read as false here and as an empty string in getString.
        return pref.getBoolean(key, false);
    }

    /**
     * Save the @String value in sharedPrefrence
     */
    public static void putString(String key, String value, Context context) {
        editor = context.getSharedPreferences("KEY", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Return @String value
     */
    public static String getString(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences("KEY", Context.MODE_MULTI_PROCESS);
        return pref.getString(key, "");
    }
}

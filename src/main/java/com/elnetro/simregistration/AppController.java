/*
 * Application subclass that stores itself on creation so static helpers can reach the application
 * context, and builds face service clients from the stored endpoint and key.
 */
package com.elnetro.simregistration;

import android.app.Application;
import android.content.Context;

import com.microsoft.projectoxford.face.FaceServiceClient;
import com.microsoft.projectoxford.face.FaceServiceRestClient;

public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Only valid after onCreate; before that mInstance is null.
     */
    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    // The face service client for the endpoint and key that login stored.
    public static FaceServiceClient getFaceServiceClient() {
        // A new client on each call; a key never saved gives an empty string.
        return new FaceServiceRestClient(AppPreferences.instance().getStringValue("endPoint"),
                AppPreferences.instance().getStringValue("SubscriptionKey"));
    }
}

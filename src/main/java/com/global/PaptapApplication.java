package com.global;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.google.firebase.FirebaseApp;

import io.intercom.android.sdk.Intercom;

/**
 * Supplies client credentials to the Creative SDK through the interface methods below.
 */
public class PaptapApplication extends Application implements IAdobeAuthClientCredentials {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept statically for callers that have no Context; it is null until onCreate runs.
        appContext = getApplicationContext();
	    
	    AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

	    // Configure the Firebase SDK
	    FirebaseApp.initializeApp(getApplicationContext());
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before any class from a secondary dex
        // is loaded.
        MultiDex.install(this);
    }

    @Override
    public String[] getAdditionalScopesList() {
        return new String[0];
    }

    @Override
    public String getClientID() {
        return "YOUR_ADOBE_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_ADOBE_CLIENT_SECRET";
    }

    @Override
    public String getRedirectURI() {
        return null;
    }
}

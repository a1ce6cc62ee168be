package com.global;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

import io.intercom.android.sdk.Intercom;

/**
 * Supplies client credentials to the Creative SDK through the interface methods below.
 */
public class PaptapApplication extends Application implements com.adobe.creativesdk.foundation.auth.c_2 {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept statically for callers that have no Context; it is null until onCreate runs.
        appContext = getApplicationContext();
	    
	    com.adobe.creativesdk.foundation.a_2.a(getApplicationContext());

        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

	    // Configure the Firebase SDK
	    FirebaseApp.a(getApplicationContext());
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
    public String[] c() {
        return new String[0];
    }

    @Override
    public String a() {
        return "YOUR_ADOBE_CLIENT_ID";
    }

    @Override
    public String b() {
        return "YOUR_ADOBE_CLIENT_SECRET";
    }

    @Override
    public String d() {
        return null;
    }
}

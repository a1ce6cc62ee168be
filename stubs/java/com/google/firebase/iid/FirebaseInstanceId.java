// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): the served one needs AndroidX and
// Google Play services. The token is made here once per install and kept in SharedPreferences; a new
// token is announced to the app's FirebaseInstanceIdService, as Firebase does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String PROPERTY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(PROPERTY_TOKEN, null);
        if (token == null) {
            token = "stub-fcm-" + UUID.randomUUID();
            preferences.edit().putString(PROPERTY_TOKEN, token).apply();
            announceToken();
        }
        return token;
    }

    /** Starts each service of the app that listens for token refreshes. */
    private void announceToken() {
        Intent intent = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            Intent service = new Intent(intent);
            service.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            context.startService(service);
        }
    }
}

// Stand-in for the old GCM client library's GCMRegistrar (com.google.android.gcm, gcm.jar), which no
// registry serves. There is no Google service here: register() makes the registration id itself and
// hands it to the app the way GCM does, through a REGISTRATION broadcast to the app's own receiver.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device counts as able to receive messages through this stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is not inspected: the stand-in needs no permission of its own. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app has not registered yet. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, "stub-gcm-" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

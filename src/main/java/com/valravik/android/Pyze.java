package com.valravik.android;

import android.app.Application;

/**
 * The SDK's public entry point for the host app.
 */
public class Pyze {

    /**
     * Starts the SDK with the app key from the manifest's PyzeAppKey meta-data and minimal logging.
     */
    public static void initialize(Application application) {
        PyzeCore.initialize(application, "PyzelogLevelMinimal");
    }
}

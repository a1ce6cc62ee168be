// Stand-in for the UXCam session-recording SDK's Logger (com.uxcam.util), which no registry serves.
package com.uxcam.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(String tag, Exception exception) {
        Log.e(tag, exception.toString(), exception);
    }
}

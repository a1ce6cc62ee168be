package com.valravik.android.inapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valravik.android.utils.PyzeLog;

/**
 * Opens the deeplink of an in-app message button.
 */
public class AsciiEncoder {

    /**
     * Returns true when an activity took the deeplink, false when none on the device handles it.
     */
    public static boolean openDeeplink(Activity activity, String deeplink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            PyzeLog.debug("No activity handles the deeplink " + deeplink);
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}

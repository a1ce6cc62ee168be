package com.valravik.android.inapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valravik.android.utils.PyzeLog;

/**
 * Opens the deeplink of a tapped push notification ("a_type" 'd').
 */
public class AsciiEncoder {

    /**
     * Called from a broadcast receiver, so the activity starts in a new task.
     */
    public static void handle(Context context, String deeplink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            PyzeLog.debug("No activity handles the deeplink " + deeplink);
        }
    }
}

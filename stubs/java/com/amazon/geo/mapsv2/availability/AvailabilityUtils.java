// Stand-in for the Amazon Maps API v2 AvailabilityUtils (com.amazon.geo.mapsv2.availability), a jar from
// Amazon's developer portal that no registry serves. The Amazon Maps service counts as installed (status 0):
// its context is the app's own, where RemoteContextUtils finds the stand-in's map engine.
package com.amazon.geo.mapsv2.availability;

import android.app.PendingIntent;
import android.content.Context;

public final class AvailabilityUtils {

    static final int SUCCESS = 0;

    private AvailabilityUtils() {
    }

    /** The Amazon Maps service's context, or null when the service is not installed. */
    public static Context getRemoteContext(Context context) {
        return context;
    }

    public static int getAvailabilityStatus(Context context) {
        return SUCCESS;
    }

    /** What would install or update the service; nothing needs to. */
    public static PendingIntent getErrorResolutionIntent(int errorStatus, Context context, int requestCode) {
        return null;
    }
}

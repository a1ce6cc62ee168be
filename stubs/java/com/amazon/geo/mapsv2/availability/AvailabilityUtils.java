// Stand-in for the Amazon Maps API v2 AvailabilityUtils (com.amazon.geo.mapsv2.availability), a jar from
// Amazon's developer portal that no registry serves. The Amazon Maps service is missing on this device
// (status 1) and cannot be installed from here, so MapView shows its "service missing" message.
package com.amazon.geo.mapsv2.availability;

import android.app.PendingIntent;
import android.content.Context;

public final class AvailabilityUtils {

    static final int SERVICE_MISSING = 1;

    private AvailabilityUtils() {
    }

    /** The Amazon Maps service's context, or null when the service is not installed. */
    public static Context getRemoteContext(Context context) {
        return null;
    }

    public static int getAvailabilityStatus(Context context) {
        return SERVICE_MISSING;
    }

    /** What would install or update the service; nothing can here. */
    public static PendingIntent getErrorResolutionIntent(int errorStatus, Context context, int requestCode) {
        return null;
    }
}

// Stand-in for the Amazon Maps API v2 ThreadChecks (com.amazon.geo.mapsv2.pvt), a jar from Amazon's
// developer portal that no registry serves.
package com.amazon.geo.mapsv2.pvt;

import android.os.Looper;

public final class ThreadChecks {

    private ThreadChecks() {
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}

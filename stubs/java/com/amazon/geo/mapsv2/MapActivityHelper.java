// Stand-in for the Amazon Maps API v2 MapActivityHelper (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves. It prepares the on-device map engine for an activity that
// inflates a map; this device has no Amazon map engine, so there is nothing to prepare.
package com.amazon.geo.mapsv2;

import android.app.Activity;

public final class MapActivityHelper {

    private MapActivityHelper() {
    }

    public static void onInflate(Activity activity) {
    }
}

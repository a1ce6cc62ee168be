// Stand-in for the Amazon Maps API v2 MapActivityHelper (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves. It prepares the on-device map engine for an activity that
// inflates a map; the stand-in's engine (pvt.PlainMapEngine) needs nothing prepared.
package com.amazon.geo.mapsv2;

import android.app.Activity;

public final class MapActivityHelper {

    private MapActivityHelper() {
    }

    public static void onInflate(Activity activity) {
    }
}

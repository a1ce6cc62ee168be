// Stand-in for the Amazon Maps API v2 CameraUpdate (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves: where the camera goes, a target and a zoom level.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.ICameraUpdatePrimitive;
import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdate implements ICameraUpdatePrimitive {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

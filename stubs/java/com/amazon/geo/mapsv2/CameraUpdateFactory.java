// Stand-in for the Amazon Maps API v2 CameraUpdateFactory (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}

// Stand-in for the Amazon Maps API v2 LatLng (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;

public final class LatLng implements ILatLngPrimitive {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
}

// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): the served Maps SDK is
// AndroidX-only. Where the camera goes: a target and a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for the Amazon Maps API v2 BitmapDescriptor (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: the image of a marker.
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

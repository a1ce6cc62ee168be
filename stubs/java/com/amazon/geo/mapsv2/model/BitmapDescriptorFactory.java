// Stand-in for the Amazon Maps API v2 BitmapDescriptorFactory (com.amazon.geo.mapsv2.model), a jar from
// Amazon's developer portal that no registry serves.
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}

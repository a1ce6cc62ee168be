// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model): the served Maps
// SDK is AndroidX-only.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}

// Stand-in for Google Maps' Circle (com.google.android.gms.maps.model): the served Maps SDK is AndroidX-only.
// A circle on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}

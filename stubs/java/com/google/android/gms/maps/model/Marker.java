// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): the served Maps SDK is AndroidX-only.
// A marker on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}

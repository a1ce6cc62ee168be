// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): the served Maps SDK is
// AndroidX-only. Called once the map of a SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

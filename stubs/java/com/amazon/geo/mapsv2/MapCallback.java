// Stand-in for the Amazon Maps API v2 MapCallback (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves: called once a map can be used.
package com.amazon.geo.mapsv2;

public interface MapCallback {

    void onMapReady(MapWrapper map);
}

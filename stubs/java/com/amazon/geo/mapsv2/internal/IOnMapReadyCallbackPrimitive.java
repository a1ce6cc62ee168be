// Stand-in for the Amazon Maps API v2 IOnMapReadyCallbackPrimitive (com.amazon.geo.mapsv2.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of MapCallback.
package com.amazon.geo.mapsv2.internal;

public interface IOnMapReadyCallbackPrimitive {

    void onMapReady(IMapDelegate map);
}

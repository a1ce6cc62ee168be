// Stand-in for the Amazon Maps API v2 ILatLngPrimitive (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: a position in the form the engine takes.
package com.amazon.geo.mapsv2.model.internal;

public interface ILatLngPrimitive {

    double getLatitude();

    double getLongitude();
}

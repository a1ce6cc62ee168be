// Stand-in for the Amazon Maps API v2 IPolylineDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of a polyline.
package com.amazon.geo.mapsv2.model.internal;

public interface IPolylineDelegate {
}

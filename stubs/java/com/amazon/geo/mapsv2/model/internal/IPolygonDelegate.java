// Stand-in for the Amazon Maps API v2 IPolygonDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of a polygon.
package com.amazon.geo.mapsv2.model.internal;

public interface IPolygonDelegate {
}

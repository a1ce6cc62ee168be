// Stand-in for the Amazon Maps API v2 ICircleDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of a circle.
package com.amazon.geo.mapsv2.model.internal;

public interface ICircleDelegate {
}

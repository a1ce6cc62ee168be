// Stand-in for the Amazon Maps API v2 IGroundOverlayDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of a ground overlay.
package com.amazon.geo.mapsv2.model.internal;

public interface IGroundOverlayDelegate {
}

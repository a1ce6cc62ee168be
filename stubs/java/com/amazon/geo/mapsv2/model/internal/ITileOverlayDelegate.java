// Stand-in for the Amazon Maps API v2 ITileOverlayDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of a tile overlay.
package com.amazon.geo.mapsv2.model.internal;

public interface ITileOverlayDelegate {
}

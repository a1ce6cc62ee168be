// Stand-in for the Amazon Maps API v2 IIndoorBuildingDelegate (com.amazon.geo.mapsv2.model.internal), a jar
// from Amazon's developer portal that no registry serves: the engine's side of an indoor building.
package com.amazon.geo.mapsv2.model.internal;

public interface IIndoorBuildingDelegate {
}

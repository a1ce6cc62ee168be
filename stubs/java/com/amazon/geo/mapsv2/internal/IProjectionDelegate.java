// Stand-in for the Amazon Maps API v2 IProjectionDelegate (com.amazon.geo.mapsv2.internal), a jar from
// Amazon's developer portal that no registry serves: a map engine's projection.
package com.amazon.geo.mapsv2.internal;

public interface IProjectionDelegate {
}

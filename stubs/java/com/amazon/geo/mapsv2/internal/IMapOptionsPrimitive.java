// Stand-in for the Amazon Maps API v2 IMapOptionsPrimitive (com.amazon.geo.mapsv2.internal), a jar from
// Amazon's developer portal that no registry serves: map options in the form the map engine takes.
package com.amazon.geo.mapsv2.internal;

public interface IMapOptionsPrimitive {
}

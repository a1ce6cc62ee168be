// Stand-in for the Amazon Maps API v2: marker options in the form the map engine takes
// (com.amazon.geo.mapsv2.model.internal; the jar comes from Amazon's developer portal, no registry serves it).
package com.amazon.geo.mapsv2.model.internal;

public interface IMarkerOptionsPrimitive {
}

// Stand-in for the Amazon Maps API v2: a camera update in the form the map engine takes
// (com.amazon.geo.mapsv2.internal; the jar comes from Amazon's developer portal, no registry serves it).
package com.amazon.geo.mapsv2.internal;

public interface ICameraUpdatePrimitive {
}

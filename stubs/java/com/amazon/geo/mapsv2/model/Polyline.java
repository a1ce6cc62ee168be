// Stand-in for the Amazon Maps API v2 Polyline (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a polyline on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IPolylineDelegate;

public final class Polyline {

    private final IPolylineDelegate delegate;

    public Polyline(IPolylineDelegate delegate) {
        this.delegate = delegate;
    }
}

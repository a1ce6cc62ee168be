// Stand-in for the Amazon Maps API v2 Polygon (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a polygon on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;

public final class Polygon {

    private final IPolygonDelegate delegate;

    public Polygon(IPolygonDelegate delegate) {
        this.delegate = delegate;
    }
}

// Stand-in for the Amazon Maps API v2 Circle (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a circle on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ICircleDelegate;

public final class Circle {

    private final ICircleDelegate delegate;

    public Circle(ICircleDelegate delegate) {
        this.delegate = delegate;
    }
}

// Stand-in for the Amazon Maps API v2 Projection (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves: the wrapper of a map engine's projection.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IProjectionDelegate;

public final class Projection {

    private final IProjectionDelegate delegate;

    Projection(IProjectionDelegate delegate) {
        this.delegate = delegate;
    }
}

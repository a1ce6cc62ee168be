// Stand-in for the Amazon Maps API v2 GroundOverlay (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a ground overlay on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate;

public final class GroundOverlay {

    private final IGroundOverlayDelegate delegate;

    public GroundOverlay(IGroundOverlayDelegate delegate) {
        this.delegate = delegate;
    }
}

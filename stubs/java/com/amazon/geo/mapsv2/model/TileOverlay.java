// Stand-in for the Amazon Maps API v2 TileOverlay (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a tile overlay on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;

public final class TileOverlay {

    private final ITileOverlayDelegate delegate;

    public TileOverlay(ITileOverlayDelegate delegate) {
        this.delegate = delegate;
    }
}

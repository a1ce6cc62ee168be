// Stand-in for the Amazon Maps API v2 Marker (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: a marker on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

public final class Marker {

    private final IMarkerDelegate delegate;

    public Marker(IMarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public String getId() {
        return delegate.getId();
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public String getSnippet() {
        return delegate.getSnippet();
    }
}

// Stand-in for the Amazon Maps API v2 IndoorBuilding (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: an indoor building on a map, wrapping the engine's delegate.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IIndoorBuildingDelegate;

public final class IndoorBuilding {

    private final IIndoorBuildingDelegate delegate;

    public IndoorBuilding(IIndoorBuildingDelegate delegate) {
        this.delegate = delegate;
    }
}

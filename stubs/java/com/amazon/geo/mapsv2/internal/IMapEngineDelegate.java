// Stand-in for the Amazon Maps API v2 IMapEngineDelegate (com.amazon.geo.mapsv2.internal), a jar from
// Amazon's developer portal that no registry serves: the on-device map engine, which makes map views.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;

public interface IMapEngineDelegate {

    IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options);
}

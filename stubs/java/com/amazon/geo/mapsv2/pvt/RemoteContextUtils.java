// Stand-in for the Amazon Maps API v2 RemoteContextUtils (com.amazon.geo.mapsv2.pvt), a jar from Amazon's
// developer portal that no registry serves. The map engine comes from the Amazon Maps service installed
// on a Fire device; here it is PlainMapEngine, which draws no map.
package com.amazon.geo.mapsv2.pvt;

import android.content.Context;

import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;

public final class RemoteContextUtils {

    private RemoteContextUtils() {
    }

    public static IMapEngineDelegate getMapEngine(Context remoteContext) {
        return new PlainMapEngine();
    }
}

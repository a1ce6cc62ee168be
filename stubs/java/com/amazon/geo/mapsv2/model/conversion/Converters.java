// Stand-in for the Amazon Maps API v2 Converters (com.amazon.geo.mapsv2.model.conversion), a jar from
// Amazon's developer portal that no registry serves: between the public types and the engine's forms.
package com.amazon.geo.mapsv2.model.conversion;

import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.internal.ICameraUpdatePrimitive;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.PolygonOptions;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.IPolygonOptionsPrimitive;

public final class Converters {

    private Converters() {
    }

    public static IMarkerOptionsPrimitive toPrimitive(MarkerOptions options) {
        return options;
    }

    public static IPolygonOptionsPrimitive toPrimitive(PolygonOptions options) {
        return options;
    }

    public static ICameraUpdatePrimitive toPrimitive(CameraUpdate update) {
        return update;
    }

    public static LatLng toLatLng(ILatLngPrimitive latLng) {
        return latLng == null ? null : new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}

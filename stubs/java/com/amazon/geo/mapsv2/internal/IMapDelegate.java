// Stand-in for the Amazon Maps API v2 IMapDelegate (com.amazon.geo.mapsv2.internal), a jar from Amazon's
// developer portal that no registry serves: the engine's map behind a MapWrapper.
package com.amazon.geo.mapsv2.internal;

import android.view.View;

import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolygonOptionsPrimitive;

public interface IMapDelegate {

    void setWrapper(Object wrapper);

    Object getWrapper();

    IMarkerDelegate addMarker(IMarkerOptionsPrimitive options);

    IPolygonDelegate addPolygon(IPolygonOptionsPrimitive options);

    void animateCamera(ICameraUpdatePrimitive update);

    void clear();

    void setInfoWindowAdapter(IInfoWindowAdapterDelegate adapter);

    void setMyLocationEnabled(boolean enabled);

    void setOnMapClickListener(IOnMapClickListenerDelegate listener);

    void setOnMarkerClickListener(IOnMarkerClickListenerDelegate listener);

    interface IOnMapClickListenerDelegate {
        void onMapClick(ILatLngPrimitive latLng);
    }

    interface IOnMarkerClickListenerDelegate {
        boolean onMarkerClick(IMarkerDelegate marker);
    }

    interface IInfoWindowAdapterDelegate {
        View getInfoContents(IMarkerDelegate marker);

        View getInfoWindow(IMarkerDelegate marker);
    }
}

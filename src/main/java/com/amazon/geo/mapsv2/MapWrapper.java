package com.amazon.geo.mapsv2;

import android.view.View;

import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.Polygon;
import com.amazon.geo.mapsv2.model.PolygonOptions;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

/**
 * Wrapper around an {@link IMapDelegate} that forwards map operations to it.
 */
public final class MapWrapper {

    /**
     * Every call on this wrapper goes to this delegate. equals and hashCode are based only on it,
     * so two wrappers around the same delegate compare equal.
     */
    private final IMapDelegate delegate;

    MapWrapper(IMapDelegate delegate) {
        this.delegate = delegate;
        // Registers this wrapper on the delegate. MapView.MapReadyCallbackAdapter reads it back
        // through getWrapper and reuses it instead of building a second wrapper.
        this.delegate.setWrapper(this);
    }

    /**
     * Add a marker to this map.
     *
     * @param options The set of options for the marker.
     * @return A reference to the marker that has been added to the map.
     */
    public final com.amazon.geo.mapsv2.model.Marker addMarker(MarkerOptions options) {
        // The options are converted to their primitive form before they cross to the delegate. The
        // returned marker delegate is then wrapped through markerFactory.
        return com.amazon.geo.mapsv2.pvt.Wrappers.wrap(delegate.addMarker(com.amazon.geo.mapsv2.model.conversion.Converters.toPrimitive(options)),
                ProxyFactories.markerFactory);
    }

    /**
     * Adds a polygon to this map.
     *
     * @param options The set of options for the polygon.
     * @return A reference to the polygon that has been added to the map.
     */
    public final Polygon addPolygon(PolygonOptions options) {
        // Same path as addMarker, with polygonFactory building the Polygon from the delegate the
        // map returns.
        return com.amazon.geo.mapsv2.pvt.Wrappers.wrap(delegate.addPolygon(com.amazon.geo.mapsv2.model.conversion.Converters.toPrimitive(options)),
                ProxyFactories.polygonFactory);
    }

    /**
     * Animates the camera with the given update.
     */
    public final void animateCamera(com.amazon.geo.mapsv2.CameraUpdate update) {
        // The update is converted to its primitive form first, because the delegate takes only
        // that form.
        delegate.animateCamera(com.amazon.geo.mapsv2.model.conversion.Converters.toPrimitive(update));
    }

    /**
     * Removes everything from the map.
     */
    public final void clear() {
        delegate.clear();
    }

    /**
     * Sets the adapter that provides the info window views for markers.
     *
     * @param adapter The adapter to use, or null to remove it.
     */
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // A null adapter becomes a null delegate, which is how the adapter is removed.
        delegate.setInfoWindowAdapter(InfoWindowAdapterAdapter.wrap(adapter));
    }

    /**
     * Sets whether the "my location" layer is enabled on the map.
     */
    public final void setMyLocationEnabled(boolean locationEnabled) {
        delegate.setMyLocationEnabled(locationEnabled);
    }

    /**
     * Sets a callback for map click events.
     *
     * @param listener The callback to be invoked on map click events, or null to unregister the handler.
     */
    public final void setOnMapClickListener(OnMapClickListener listener) {
        // Passing null unregisters the handler, because wrap turns null into null and never into
        // an empty adapter.
        delegate.setOnMapClickListener(MapClickListenerAdapter.wrap(listener));
    }

    /**
     * Sets a callback for marker click events.
     *
     * @param listener The callback to be invoked when a marker is tapped, or null to unregister the handler.
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Null unregisters here in the same way as setOnMapClickListener.
        delegate.setOnMarkerClickListener(MarkerClickListenerAdapter.wrap(listener));
    }

    /**
     * Turns delegate map clicks into OnMapClickListener calls, converting each primitive position
     * into a LatLng.
     */
    private static class MapClickListenerAdapter extends com.amazon.geo.mapsv2.pvt.CallbackWrapper<OnMapClickListener> implements IMapDelegate.IOnMapClickListenerDelegate {

        /**
         * Returns null when null is passed in.
         */
        private static IMapDelegate.IOnMapClickListenerDelegate wrap(OnMapClickListener listener) {
            // Mapping null to null keeps unregistering possible; an adapter around null would fail
            // on the first click.
            return listener == null ? null
                    : new MapClickListenerAdapter(listener);
        }

        public MapClickListenerAdapter(OnMapClickListener listener) {
            super(listener);
        }

        public void onMapClick(ILatLngPrimitive latLng) {
            // Each click converts the primitive to a LatLng before the listener sees it.
            getCallback().onMapClick(com.amazon.geo.mapsv2.model.conversion.Converters.toLatLng(latLng));
        }
    }

    /**
     * Turns delegate marker taps into OnMarkerClickListener calls, handing over the Marker wrapper
     * instead of the raw delegate.
     */
    private static class MarkerClickListenerAdapter extends com.amazon.geo.mapsv2.pvt.CallbackWrapper<OnMarkerClickListener> implements IMapDelegate.IOnMarkerClickListenerDelegate {
        /**
         * Returns null when null is passed in.
         */
        private static IMapDelegate.IOnMarkerClickListenerDelegate wrap(OnMarkerClickListener listener) {
            // Null maps to null so the handler can be cleared.
            return listener == null ? null
                    : new MarkerClickListenerAdapter(listener);
        }

        private MarkerClickListenerAdapter(OnMarkerClickListener listener) {
            super(listener);
        }

        /**
         * The listener's boolean goes back to the map unchanged.
         */
        public boolean onMarkerClick(IMarkerDelegate delegate) {
            // Looks up the Marker wrapper that belongs to the tapped delegate, so the listener can
            // work with the marker as a Marker.
            return getCallback().onMarkerClick(com.amazon.geo.mapsv2.pvt.Wrappers.getWrapper(delegate, com.amazon.geo.mapsv2.model.Marker.class));
        }
    }

    /**
     * Lets the delegate ask an InfoWindowAdapter for views, with each marker delegate turned into
     * its Marker wrapper.
     */
    private static class InfoWindowAdapterAdapter extends com.amazon.geo.mapsv2.pvt.CallbackWrapper<InfoWindowAdapter> implements IMapDelegate.IInfoWindowAdapterDelegate {
        /**
         * Returns null when null is passed in.
         */
        private static IMapDelegate.IInfoWindowAdapterDelegate wrap(InfoWindowAdapter adapter) {
            // Null maps to null so the adapter can be removed.
            return adapter == null ? null
                    : new InfoWindowAdapterAdapter(adapter);
        }

        private InfoWindowAdapterAdapter(InfoWindowAdapter listener) {
            super(listener);
        }

        public View getInfoContents(IMarkerDelegate delegate) {
            // The listener's view goes back to the delegate unchanged, null included.
            return getCallback().getInfoContents(com.amazon.geo.mapsv2.pvt.Wrappers.getWrapper(delegate, com.amazon.geo.mapsv2.model.Marker.class));
        }

        public View getInfoWindow(IMarkerDelegate delegate) {
            // Same lookup as getInfoContents, but for the whole info window.
            return getCallback().getInfoWindow(com.amazon.geo.mapsv2.pvt.Wrappers.getWrapper(delegate, com.amazon.geo.mapsv2.model.Marker.class));
        }
    }

    /**
     * A callback interface for reporting when the user clicks a marker. Event listeners should be attached using {@link com.amazon.geo.mapsv2.MapWrapper#setOnMarkerClickListener}
     */
    public interface OnMarkerClickListener {
        /**
         * Called when a marker is tapped.
         *
         * @param marker the marker that was tapped
         * @return the result passed back to the map
         */
        boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker marker);
    }

    /**
     * A callback interface for reporting when the user taps a LatLng location on the map. Event listeners should be attached using {@link com.amazon.geo.mapsv2.MapWrapper#setOnMapClickListener}
     */
    public interface OnMapClickListener {
        /**
         * Called when a tap on the map is detected.
         *
         * @param latLng the position on the map that the user tapped on
         */
        void onMapClick(LatLng latLng);
    }

    /**
     * Provides the views for a marker's info window. Set it using {@link com.amazon.geo.mapsv2.MapWrapper#setInfoWindowAdapter}
     */
    public interface InfoWindowAdapter {
        /**
         * Provides the contents of a marker's info window.
         */
        View getInfoContents(com.amazon.geo.mapsv2.model.Marker marker);

        /**
         * Provides the view for a marker's whole info window.
         */
        View getInfoWindow(com.amazon.geo.mapsv2.model.Marker marker);
    }

    /**
     * The hash uses only the delegate, to match equals. A null delegate gives 31.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((delegate == null) ? 0 : delegate.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes instead of using instanceof keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        MapWrapper other = (MapWrapper) obj;
        // Two wrappers whose delegates are both null count as equal.
        if (delegate == null) {
            if (other.delegate != null)
                return false;
        } else if (!delegate.equals(other.delegate))
            return false;
        return true;
    }
}

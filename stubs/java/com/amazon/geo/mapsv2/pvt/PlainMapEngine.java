// Stand-in for the map engine of the Amazon Maps service on a Fire device (RemoteContextUtils.getMapEngine),
// which no registry serves. Nothing renders a map here: a map view is an empty area, and its map keeps what
// is put on it (markers, polygons, camera, my-location, listeners) so the app's code runs and can be checked.
package com.amazon.geo.mapsv2.pvt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.MapView;
import com.amazon.geo.mapsv2.internal.ICameraUpdatePrimitive;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.internal.IOnMapReadyCallbackPrimitive;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolygonOptionsPrimitive;

import java.util.ArrayList;
import java.util.List;

final class PlainMapEngine implements IMapEngineDelegate {

    @Override
    public IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options) {
        return new PlainMapView(context);
    }

    /** A map view: an empty area, and one map for its whole life. */
    private static final class PlainMapView implements IMapViewDelegate {
        private final PlainMap map = new PlainMap();
        private View view;

        PlainMapView(Context context) {
            view = new FrameLayout(context);
        }

        @Override
        public void setWrapper(MapView wrapper) {
        }

        @Override
        public IMapDelegate getMap() {
            return map;
        }

        @Override
        public void getMapAsync(final IOnMapReadyCallbackPrimitive callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroyView() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public View recreateView(Context context) {
            view = new FrameLayout(context);
            return view;
        }

        @Override
        public void onViewRecreated() {
        }
    }

    /** A map: keeps what the app puts on it. */
    private static final class PlainMap implements IMapDelegate {
        private final List<IMarkerDelegate> markers = new ArrayList<>();
        private final List<IPolygonOptionsPrimitive> polygons = new ArrayList<>();
        private int nextMarkerId;
        private Object wrapper;
        private ICameraUpdatePrimitive camera;
        private boolean myLocationEnabled;
        private IInfoWindowAdapterDelegate infoWindowAdapter;
        private IOnMapClickListenerDelegate onMapClickListener;
        private IOnMarkerClickListenerDelegate onMarkerClickListener;

        @Override
        public void setWrapper(Object wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public Object getWrapper() {
            return wrapper;
        }

        @Override
        public IMarkerDelegate addMarker(IMarkerOptionsPrimitive options) {
            IMarkerDelegate marker = new PlainMarker("m" + nextMarkerId++, (MarkerOptions) options);
            markers.add(marker);
            return marker;
        }

        @Override
        public IPolygonDelegate addPolygon(IPolygonOptionsPrimitive options) {
            polygons.add(options);
            return new IPolygonDelegate() {
            };
        }

        @Override
        public void animateCamera(ICameraUpdatePrimitive update) {
            camera = update;
        }

        /** Removes every marker and polygon. */
        @Override
        public void clear() {
            markers.clear();
            polygons.clear();
        }

        @Override
        public void setInfoWindowAdapter(IInfoWindowAdapterDelegate adapter) {
            infoWindowAdapter = adapter;
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Override
        public void setOnMapClickListener(IOnMapClickListenerDelegate listener) {
            onMapClickListener = listener;
        }

        @Override
        public void setOnMarkerClickListener(IOnMarkerClickListenerDelegate listener) {
            onMarkerClickListener = listener;
        }
    }

    private static final class PlainMarker implements IMarkerDelegate {
        private final String id;
        private final MarkerOptions options;

        PlainMarker(String id, MarkerOptions options) {
            this.id = id;
            this.options = options;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return options.getTitle();
        }

        @Override
        public String getSnippet() {
            return options.getSnippet();
        }
    }
}

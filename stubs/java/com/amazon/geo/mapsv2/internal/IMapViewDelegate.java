// Stand-in for the Amazon Maps API v2 IMapViewDelegate (com.amazon.geo.mapsv2.internal), a jar from
// Amazon's developer portal that no registry serves: the engine's map view behind a MapView.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.amazon.geo.mapsv2.MapView;

public interface IMapViewDelegate {

    enum LifecycleState { UNINITIALIZED, CREATED, RESUMED }

    void setWrapper(MapView wrapper);

    IMapDelegate getMap();

    void getMapAsync(IOnMapReadyCallbackPrimitive callback);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroyView();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    View getView();

    View recreateView(Context context);

    void onViewRecreated();
}

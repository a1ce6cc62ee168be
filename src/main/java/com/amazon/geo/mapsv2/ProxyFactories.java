/*
 * Holds one shared, stateless factory per map object type, and each factory turns an engine-side
 * delegate into its public wrapper by passing the delegate straight to that wrapper's constructor.
 * Callers hand a factory, together with the delegate the engine returned, to Wrappers.wrap, as
 * MapWrapper.addMarker does with markerFactory and addPolygon with polygonFactory. The fields are
 * static final, so each factory is built once when the class is first used and is then reused by
 * every caller.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IUiSettingsDelegate;
import com.amazon.geo.mapsv2.model.Circle;
import com.amazon.geo.mapsv2.model.GroundOverlay;
import com.amazon.geo.mapsv2.model.IndoorBuilding;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.Polygon;
import com.amazon.geo.mapsv2.model.Polyline;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.internal.IIndoorBuildingDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolylineDelegate;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;

/**
 * Factories that can create the wrapper object from a concrete delegate implementation.
 *
 */
class ProxyFactories {
    /**
     * The type arguments name the wrapper first and the delegate second; a new factory must keep
     * that order so that create takes the delegate and returns the wrapper.
     */
    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Circle, com.amazon.geo.mapsv2.model.internal.ICircleDelegate> circleFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Circle, com.amazon.geo.mapsv2.model.internal.ICircleDelegate>() {
                public Circle create(com.amazon.geo.mapsv2.model.internal.ICircleDelegate delegate) {
                    // A new Circle is made on every call; create itself never looks up or returns
                    // an existing wrapper.
                    return new Circle(delegate);
                }
            };

    /**
     * Projection and UiSettings live in the mapsv2 package itself rather than the model package,
     * and their delegates come from the internal package rather than model.internal.
     */
    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Projection, com.amazon.geo.mapsv2.internal.IProjectionDelegate> projectionFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Projection, com.amazon.geo.mapsv2.internal.IProjectionDelegate>() {
                public Projection create(com.amazon.geo.mapsv2.internal.IProjectionDelegate delegate) {
                    return new Projection(delegate);
                }
            };

    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<GroundOverlay, com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate> groundOverlayFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<GroundOverlay, com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate>() {
                public GroundOverlay create(
                        com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate delegate) {
                    return new GroundOverlay(delegate);
                }
            };

    /**
     * MapWrapper.addMarker passes this factory to Wrappers.wrap along with the delegate returned
     * by the engine's addMarker.
     */
    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Marker, IMarkerDelegate> markerFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Marker, IMarkerDelegate>() {
                public Marker create(IMarkerDelegate delegate) {
                    return new Marker(delegate);
                }
            };

    /**
     * MapWrapper.addPolygon pairs this factory with the delegate from the engine's addPolygon in
     * the same way.
     */
    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Polygon, IPolygonDelegate> polygonFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Polygon, IPolygonDelegate>() {
                public Polygon create(IPolygonDelegate delegate) {
                    return new Polygon(delegate);
                }
            };

    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Polyline, IPolylineDelegate> polylineFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<Polyline, IPolylineDelegate>() {
                public Polyline create(IPolylineDelegate delegate) {
                    return new Polyline(delegate);
                }
            };

    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<TileOverlay, ITileOverlayDelegate> tileOverlayFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<TileOverlay, ITileOverlayDelegate>() {
                public TileOverlay create(ITileOverlayDelegate delegate) {
                    return new TileOverlay(delegate);
                }
            };

    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<IndoorBuilding, IIndoorBuildingDelegate> indoorBuildingFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<IndoorBuilding, IIndoorBuildingDelegate>() {
                public IndoorBuilding create(IIndoorBuildingDelegate delegate) {
                    return new IndoorBuilding(delegate);
                }
            };

    /**
     * Like every other entry here, create does nothing but call the constructor, so any extra
     * setup a new wrapper type needs belongs in that constructor.
     */
    static final com.amazon.geo.mapsv2.pvt.Wrappers.Factory<UiSettings, IUiSettingsDelegate> uiSettingsFactory =
            new com.amazon.geo.mapsv2.pvt.Wrappers.Factory<UiSettings, IUiSettingsDelegate>() {
                public UiSettings create(IUiSettingsDelegate delegate) {
                    return new UiSettings(delegate);
                }
            };

}

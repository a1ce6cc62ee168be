// Stand-in for the Amazon Maps API v2 PolygonOptions (com.amazon.geo.mapsv2.model), a jar from Amazon's
// developer portal that no registry serves: the corners and colours of a polygon.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IPolygonOptionsPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions implements IPolygonOptionsPrimitive {

    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}

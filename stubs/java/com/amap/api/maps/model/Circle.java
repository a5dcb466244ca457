// Stand-in for the AMap SDK's Circle: contains() measures the great-circle distance to the centre.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;

public class Circle {
    private final AMap map;
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
    }

    public boolean contains(LatLng point) {
        return AMapUtils.calculateLineDistance(center, point) <= radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        map.changed(this, true);
    }
}

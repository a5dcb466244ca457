// Stand-in for the AMap SDK's Marker: a point overlay kept by the AMap stand-in.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixel;
    private final BitmapDescriptor icon;
    private final String title;
    private final float anchorU, anchorV;
    private float zIndex;
    private boolean visible = true;
    private Object object;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    /** A marker fixed by pixels stays on that screen point while the camera moves. */
    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixel = null;
        map.changed(this, false);
    }

    public void setPositionByPixels(int x, int y) {
        this.pixel = new Point(x, y);
        map.changed(this, false);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        map.changed(this, false);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed(this, false);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** The bounce is not played: the marker keeps its place, which is also where it would land. */
    public boolean startAnimation() {
        return animation != null;
    }

    public void remove() {
        map.changed(this, true);
    }
}

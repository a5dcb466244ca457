// Stand-in for the AMap SDK's Projection: Web Mercator between map coordinates and view pixels
// (the camera target sits at the centre of the view; tilt and bearing are not applied).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round((x(p.longitude) - x(camera.target.longitude)) * worldSize + width / 2.0),
                (int) Math.round((y(p.latitude) - y(camera.target.latitude)) * worldSize + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(lat(y(camera.target.latitude) + (p.y - height / 2.0) / worldSize),
                lng(x(camera.target.longitude) + (p.x - width / 2.0) / worldSize));
    }

    /** Metres covered by one pixel at the given latitude. */
    double metersPerPixel(double latitude) {
        return 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / worldSize;
    }

    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}

// Stand-in for the AMap SDK's CameraUpdate: a camera change applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
        }
        // Centre of the box on the Mercator plane, and the largest zoom at which it fits the view.
        double x1 = Projection.x(bounds.southwest.longitude), x2 = Projection.x(bounds.northeast.longitude);
        double y1 = Projection.y(bounds.northeast.latitude), y2 = Projection.y(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.lat((y1 + y2) / 2), Projection.lng((x1 + x2) / 2));
        float z = current.zoom;
        int w = width - 2 * padding, h = height - 2 * padding;
        if (w > 0 && h > 0) {
            double tile = 256 * density;
            double scale = Math.min(x2 > x1 ? w / ((x2 - x1) * tile) : Double.MAX_VALUE, y2 > y1 ? h / ((y2 - y1) * tile) : Double.MAX_VALUE);
            z = (float) Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(center, z, current.tilt, current.bearing);
    }
}

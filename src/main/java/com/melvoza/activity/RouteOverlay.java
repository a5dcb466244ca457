/*
 * Base for drawing a route on an AMap: subclasses supply the bounds, and the shared code places
 * start and end markers, tracks each added marker and polyline, and removes them again. The
 * constructor stores only the context, so the caller must assign aMap before any add or draw call,
 * and must set startPoint and endPoint before drawStartEndMarkers. clear removes what the overlay
 * drew and then recycles the cached bitmaps. zoomToRoute moves the camera to frame getBounds.
 */
package com.melvoza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.melvoza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线的绘制基类
 */
public abstract class RouteOverlay {
    // 路程节点的起点。
    public LatLng startPoint;
    // 路程节点的终点。
    public LatLng endPoint;
    /**
     * The constructor never sets this, yet addPolyline, addMarker and drawStartEndMarkers
     * dereference it, so it must be assigned first.
     */
    public AMap aMap;
    // 路线图层是否可视
    public boolean visible = true;
    public Context context;
    public Marker startMarker;
    public Marker endMarker;
    /**
     * These raw lists are meant to hold Marker and Polyline objects respectively; clear and
     * setVisible2 cast each element, so anything else stored here fails there with a
     * ClassCastException.
     */
    public List markers = new ArrayList();
    public List polylines = new ArrayList();
    /**
     * The overlay owns these: recycleBitmaps, which clear also calls, frees and nulls each one.
     */
    public Bitmap startBitmap, endBitmap, carBitmap, pointBitmap, overlayBitmap;

    /**
     * 通过构造函数传入上下文。
     *
     * @param context
     *            上下文
     */
    public RouteOverlay(Context context) {
        this.context = context;

    }

    /**
     * 添加Polyline到地图中。
     */
    public void addPolyline(PolylineOptions options) {
        if (options == null) {
            return;
        }
        // Only a non-null result is tracked, so clear removes exactly the polylines the map
        // returned.
        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            polylines.add(polyline);
        }
    }

    /**
     * 添加起点终点图标
     */
    public void drawStartEndMarkers() {
        // These two markers live in their own fields rather than in markers, so clear removes them
        // separately and setVisible2 leaves them as they are.
        startMarker = aMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(getStartIcon()).title("起点"));
        endMarker = aMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(getEndIcon()).title("终点"));
    }

    /**
     * 添加Marker到地图中。
     *
     */
    public void addMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }
    }

    /**
     * Nulling each field after recycle turns a second call into a no-op instead of touching a
     * recycled bitmap.
     */
    public final void recycleBitmaps() {
        if (startBitmap != null) {
            startBitmap.recycle();
            startBitmap = null;
        }
        if (endBitmap != null) {
            endBitmap.recycle();
            endBitmap = null;
        }
        if (carBitmap != null) {
            carBitmap.recycle();
            carBitmap = null;
        }
        if (pointBitmap != null) {
            pointBitmap.recycle();
            pointBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }
    /**
     * 获取小车的BitmapDescriptor 。
     *
     * @return BitmapDescriptor对象
     */
    public BitmapDescriptor getCarIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_car);
    }

    /**
     * 获取路线的颜色。
     */
    public int getRouteColor() {
        // Parsing a six-digit hex string yields an opaque ARGB int.
        return Color.parseColor("#537edc");
    }

    /**
     * 获取路线的终点小图标。
     *
     * @return 路线的终点小图标。
     */
    public BitmapDescriptor getEndIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_end);
    }

    /**
     * 获取路线显示范围。
     *
     * @return 路线显示范围。
     */
    public abstract LatLngBounds getBounds();

    /**
     * 获取路线的起点小图标。
     *
     * @return BitmapDescriptor对象。
     */
    public BitmapDescriptor getStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_start);
    }


    /**
     * 从地图上删除驾车路线图层。
     */
    public void clear() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Object marker : markers) {
            ((Marker) marker).remove();
        }
        for (Object line : polylines) {

            ((Polyline) line).remove();
        }
        recycleBitmaps();
    }

    public void setVisible2(boolean isVisible) {
        try {
            visible = isVisible;
            // The flag is recorded before the loop, so it keeps the new value even if toggling
            // fails; only entries of markers change, not polylines or the start and end markers.
            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); i++) {
                    ((Marker) markers.get(i)).setVisible(isVisible);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动镜头到当前的视角。
     */
    public void zoomToRoute() {
        // Without a start point or a map, getBounds is never called and the camera stays put.
        if (startPoint == null || aMap == null)
            return;
        try {
            LatLngBounds bounds = getBounds();
            // 50 is the padding around the bounds; any Throwable from getBounds or the camera call
            // is printed and swallowed, so the caller never sees it.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

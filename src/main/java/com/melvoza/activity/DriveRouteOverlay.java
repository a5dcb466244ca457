/*
 * Draws a driving route on an AMap map. It converts the route search's LatLonPoint values to map
 * LatLng and adds a polyline running from the start through each step's points to the end. It can
 * also add a marker at each step's first point, adds a marker for each through point, and finally
 * draws the start and end markers. getBounds covers the same points, so zoomToSpan frames the
 * whole route. The two flags take effect only if set before addToMap.
 */
package com.melvoza.activity;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点、途经点和各路段的折线。
 */
public class DriveRouteOverlay extends RouteOverlay {
    public DrivePath drivePath;
    public List<LatLonPoint> throughPoints;
    // 路段节点图标是否显示
    public boolean nodeIconVisible = true;
    // 是否按路段分色显示
    public boolean colorfulLine = false;
    /**
     * In colourful mode the steps cycle through these three colours by step index, so steps 0, 3
     * and 6 share the first colour.
     */
    private static final int[] STEP_COLORS = {Color.parseColor("#537edc"), Color.parseColor("#2fba4f"), Color.parseColor("#f5a623")};

    /**
     * throughPoints may be null.
     */
    public DriveRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context);
        this.aMap = aMap;
        this.drivePath = path;
        // toLatLng reads the point directly, so a null start or end throws here in the
        // constructor.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.throughPoints = throughPoints;
    }

    public void setNodeIconVisible(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setColorfulLine(boolean colorful) {
        this.colorfulLine = colorful;
    }

    /**
     * The line runs from the start through every step's points to the end. Colorful: each step
     * is its own segment in turn colours.
     */
    public void addToMap() {
        // With no drivePath there are no steps, and the line runs straight from the start to the
        // end.
        List<DriveStep> steps = drivePath == null ? new ArrayList<DriveStep>() : drivePath.getSteps();
        // last holds the end of the previous drawn step, so that each colourful segment starts
        // where the one before it ended.
        LatLng last = startPoint;
        PolylineOptions whole = new PolylineOptions().width(18).color(getRouteColor()).add(startPoint);
        for (int i = 0; i < steps.size(); i++) {
            List<LatLng> points = toLatLngs(steps.get(i).getPolyline());
            if (points.isEmpty()) {
                // A step with no points gets no marker and leaves last unchanged. Because i still
                // advances, the later marker titles keep their true step numbers.
                continue;
            }
            if (nodeIconVisible) {
                // The marker title carries the step number, so the third step (i = 2) is titled
                // "第3段".
                addMarker(new MarkerOptions().position(points.get(0)).icon(getCarIcon()).title("第" + (i + 1) + "段"));
            }
            if (colorfulLine) {
                addPolyline(new PolylineOptions().width(18).color(STEP_COLORS[i % STEP_COLORS.length]).add(last).addAll(points));
            } else {
                whole.addAll(points);
            }
            last = points.get(points.size() - 1);
        }
        if (colorfulLine) {
            // The closing piece from the last step's end to endPoint is drawn in the plain route
            // colour.
            addPolyline(new PolylineOptions().width(18).color(getRouteColor()).add(last, endPoint));
        } else {
            // In plain mode, one polyline holds the start, every step point and the end.
            addPolyline(whole.add(endPoint));
        }
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                addMarker(new MarkerOptions().position(toLatLng(p)).title("途经点"));
            }
        }
        drawStartEndMarkers();
    }

    public void removeFromMap() {
        // After clearing, the inherited marker and line lists are emptied, so a later addToMap
        // does not keep references to the old objects.
        clear();
        markers.clear();
        polylines.clear();
    }

    public void zoomToSpan() {
        zoomToRoute();
    }

    @Override
    public LatLngBounds getBounds() {
        // The bounds start from the start and end points, then widen to take in every step point
        // and every through point.
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        if (drivePath != null) {
            for (DriveStep step : drivePath.getSteps()) {
                for (LatLng p : toLatLngs(step.getPolyline())) {
                    builder.include(p);
                }
            }
        }
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                builder.include(toLatLng(p));
            }
        }
        return builder.build();
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<LatLng>();
        if (points != null) {
            for (LatLonPoint p : points) {
                list.add(toLatLng(p));
            }
        }
        return list;
    }
}

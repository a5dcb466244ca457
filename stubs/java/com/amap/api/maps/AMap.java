// Stand-in for the AMap SDK's AMap: the map object of a MapView. It keeps its markers, circles,
// polylines, camera and "my location" state, runs the location source, and reports map loading and
// camera changes asynchronously on the main Looper as the SDK does. No tiles are rendered.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    // The SDK's default camera: Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean locationActive;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), density());
        camera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)), camera.tilt, camera.bearing);
        view.invalidate();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** No animation is played: the camera lands where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    /** Nothing has to load here, so the map reports itself loaded on the next turn of the main Looper. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /**
     * Gives every added marker, hidden or off-screen too, while the SDK gives only those in the
     * visible area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        view.invalidate();
    }

    /** Stand-in only: an overlay tells its map that it changed or was removed. */
    public void changed(Object overlay, boolean removed) {
        if (removed) {
            markers.remove(overlay);
            circles.remove(overlay);
            polylines.remove(overlay);
        }
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else if (locationActive) {
            locationActive = false;
            if (locationSource != null) {
                locationSource.deactivate();
            }
        }
    }

    /**
     * Only stored: draw() paints a fixed blue dot, while the SDK draws the style's icon and
     * accuracy circle.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /** The layer asks its source for fixes when enabled and again each time the map view resumes. */
    void activateLocation() {
        if (myLocationEnabled && !locationActive && locationSource != null) {
            locationActive = true;
            locationSource.activate(myLocationListener);
        }
    }

    /** The activities stop their own source in onPause; the map only notes that it has to ask again. */
    void pauseLocation() {
        locationActive = false;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A flat fill stands where the SDK draws map tiles.
        canvas.drawColor(0xFFF2EFE9);
        paint.setStyle(Paint.Style.STROKE);
        for (Circle c : circles) {
            Point o = projection.toScreenLocation(c.getCenter());
            paint.setColor(c.getStrokeColor());
            paint.setStrokeWidth(c.getStrokeWidth());
            canvas.drawCircle(o.x, o.y, (float) (c.getRadius() / projection.metersPerPixel(c.getCenter().latitude)), paint);
        }
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                Point o = projection.toScreenLocation(p);
                if (path.isEmpty()) {
                    path.moveTo(o.x, o.y);
                } else {
                    path.lineTo(o.x, o.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (myLocation != null) {
            Point o = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(0xFF2F80ED);
            canvas.drawCircle(o.x, o.y, 8 * density(), paint);
        }
        List<Marker> sorted = new ArrayList<Marker>(markers);
        Collections.sort(sorted, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (Marker m : sorted) {
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            Point o = projection.toScreenLocation(m.getPosition());
            BitmapDescriptor icon = m.getIcon();
            Bitmap bitmap = icon == null ? null : icon.getBitmap();
            if (bitmap == null && icon != null && icon.getResourceId() != 0) {
                bitmap = BitmapFactory.decodeResource(view.getResources(), icon.getResourceId());
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, o.x - m.getAnchorU() * bitmap.getWidth(), o.y - m.getAnchorV() * bitmap.getHeight(), null);
            } else {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(o.x, o.y, 6 * density(), paint);
            }
        }
    }
}

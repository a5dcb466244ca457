// Stand-in for the AMap search SDK's RouteSearch. There is no online routing service here: a driving
// route is the straight segment between the two points, with its great-circle distance and a
// duration at an assumed 40 km/h. The result arrives on the main Looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    static final double ASSUMED_SPEED = 40 / 3.6; // metres per second

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * The passed-by points, avoid polygons and avoid road are dropped, and mode is kept but
         * unused. AMap's routing plans through those waypoints and around the avoided areas.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
                float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                        new LatLng(to.getLatitude(), to.getLongitude()));
                DriveStep step = new DriveStep(Arrays.asList(from, to));
                // For 1000 m: 1000 / (40 / 3.6 ≈ 11.11 m/s) = 90 s.
                DrivePath path = new DrivePath(distance, Math.round(distance / ASSUMED_SPEED), Collections.singletonList(step));
                if (listener != null) {
                    listener.onDriveRouteSearched(new DriveRouteResult(from, to, Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}

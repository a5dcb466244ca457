// Stand-in for the AMap search SDK's GeocodeSearch. There is no online AMap service here: a reverse
// geocode answers, on the main Looper, with what Android's Geocoder knows of the point (see
// LocalGeocoder) and the coordinates as the formatted address otherwise.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalGeocoder;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.getPoint();
                Address address = LocalGeocoder.lookup(context, point.getLatitude(), point.getLongitude());
                RegeocodeAddress result = new RegeocodeAddress(LocalGeocoder.describe(context, point), address);
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, result), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}

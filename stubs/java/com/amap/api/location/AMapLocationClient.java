// Stand-in for the AMap location SDK's AMapLocationClient. It hands on to Android's LocationManager:
// it requests updates from every enabled provider and, like the SDK, reports on the main Looper right
// away and then every interval (or once): the newest fix of the providers (under Robolectric set
// through ShadowLocationManager) with error code 0, or error code 12 (no permission) / 13 (no fix).
// The city comes from Android's Geocoder when it knows the place; otherwise it is the fix rounded to
// 0.1 degree, so that callers watching for a "city change" see one on the first fix and after a
// move of some kilometres.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalGeocoder;

import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean denied;
    private Location latest;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (option.onceLocation) {
                stopLocation();
            } else {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        denied = false;
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            denied = true;
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        Location fix = latest;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
        } catch (SecurityException e) {
            denied = true;
        }
        AMapLocation result;
        if (fix != null) {
            result = new AMapLocation(fix);
            Address address = LocalGeocoder.lookup(context, fix.getLatitude(), fix.getLongitude());
            String city = address == null ? null : address.getLocality() != null ? address.getLocality()
                    : address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
            result.city = city != null ? city : String.format(Locale.US, "%.1f,%.1f", fix.getLatitude(), fix.getLongitude());
            result.locationDetail = fix.getProvider();
        } else {
            result = new AMapLocation("");
            result.errorCode = denied ? 12 : 13;
            result.errorInfo = denied ? "缺少定位权限" : "定位失败，没有可用的定位信息";
            result.locationDetail = denied ? "请在设置中开启定位权限" : "请打开GPS或网络定位后重试";
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }
}

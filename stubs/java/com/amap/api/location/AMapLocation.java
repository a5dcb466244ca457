// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with the SDK's
// error code (0 = success), error info, detail and the city of the fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String locationDetail = "";
    String city = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#city=" + city
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo + "#locationDetail=" + locationDetail;
    }
}

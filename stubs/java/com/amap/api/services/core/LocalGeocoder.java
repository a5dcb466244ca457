// Stand-in helper (no SDK counterpart) for the AMap stand-ins: there is no online AMap service here,
// so places are named from what Android's Geocoder knows (under Robolectric: ShadowGeocoder) and,
// failing that, by their coordinates.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public final class LocalGeocoder {
    public static Address lookup(Context context, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The address line of the place, or its coordinates as text. */
    public static String describe(Context context, LatLonPoint point) {
        Address address = lookup(context, point.getLatitude(), point.getLongitude());
        if (address != null && address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        return String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
    }
}

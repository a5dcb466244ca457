// Stand-in for the AMap search SDK's RegeocodeAddress: filled from Android's Geocoder when it knows
// the place; the formatted address falls back to the coordinates and the parts to "".
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String formatAddress, province, city, district, township;

    RegeocodeAddress(String formatAddress, Address address) {
        this.formatAddress = formatAddress;
        this.province = address == null || address.getAdminArea() == null ? "" : address.getAdminArea();
        this.city = address == null || address.getLocality() == null ? "" : address.getLocality();
        this.district = address == null || address.getSubLocality() == null ? "" : address.getSubLocality();
        this.township = address == null || address.getThoroughfare() == null ? "" : address.getThoroughfare();
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }
}

package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.GeocoderTask;

/**
 * Stand-in for AMap search's RegeocodeAddress: the platform's address of a point.
 */
public class RegeocodeAddress {
    private final Address address;

    RegeocodeAddress(Address address) {
        this.address = address;
    }

    public String getFormatAddress() {
        return GeocoderTask.text(address);
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        // AMap leaves a municipality's city empty; this stub gives the province.
        return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }
}

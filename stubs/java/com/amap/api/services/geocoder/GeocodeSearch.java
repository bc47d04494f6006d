package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Geocoder;

import com.amap.api.services.core.GeocoderTask;

/**
 * Stand-in for AMap search's GeocodeSearch: reverse geocoding through the platform's Geocoder,
 * answered on the main thread.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final double lat = query.point.getLatitude();
        final double lon = query.point.getLongitude();
        // The platform Geocoder, asked for one address, replaces AMap's search service; finding
        // none gives a null address.
        GeocoderTask.run(() -> geocoder.getFromLocation(lat, lon, 1), (found, code) -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(found.isEmpty() ? null : new RegeocodeAddress(found.get(0))), code);
            }
        });
    }
}

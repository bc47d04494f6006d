package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 3D map's PoiOverlay (in no 3dmap jar): a marker for each PoiItem, with its
 * name and address, and a camera move that shows them all.
 */
public class PoiOverlay {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem p : pois) {
            markers.add(map.addMarker(new MarkerOptions().position(latLng(p)).title(p.getTitle()).snippet(p.getSnippet())));
        }
    }

    public void removeFromMap() {
        for (Marker m : markers) m.remove();
        markers.clear();
    }

    public void zoomToSpan() {
        if (pois.isEmpty()) return;
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (PoiItem p : pois) b.include(latLng(p));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
    }

    private static LatLng latLng(PoiItem p) {
        return new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude());
    }
}

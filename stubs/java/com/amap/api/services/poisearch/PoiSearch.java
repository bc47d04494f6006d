package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.core.GeocoderTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AMap search's PoiSearch: the places the platform's Geocoder finds for the keyword,
 * paged; with the city limit on, only those in the query's city, the other cities found becoming
 * suggestions. Answered on the main thread.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** The keyword, the place type (not kept: the platform has no types) and the city. */
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum;
        boolean cityLimit;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        /** Pages count from 0. */
        public void setPageNum(int num) {
            pageNum = num;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }
    }

    private final Geocoder geocoder;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        geocoder = new Geocoder(context);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // Unlike AMap's server-side paging, only the Geocoder's first 50 matches are paged here,
        // so with pageSize 20 page 3 starts at min(n, 60) and is always empty.
        GeocoderTask.run(() -> geocoder.getFromLocationName(query.keyword, 50), (found, code) -> {
            ArrayList<PoiItem> pois = new ArrayList<>();
            List<SuggestionCity> cities = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Address a : found) {
                if (!a.hasLatitude() || !a.hasLongitude()) continue;
                if (!query.cityLimit || inCity(a, query.city)) {
                    pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()),
                            GeocoderTask.name(a), GeocoderTask.text(a)));
                } else if (a.getLocality() != null && seen.add(a.getLocality())) {
                    cities.add(new SuggestionCity(a.getLocality()));
                }
            }
            int from = Math.min(pois.size(), query.pageNum * query.pageSize);
            ArrayList<PoiItem> page = new ArrayList<>(pois.subList(from, Math.min(pois.size(), from + query.pageSize)));
            if (listener != null) listener.onPoiSearched(new PoiResult(query, page, cities), code);
        });
    }

    private static boolean inCity(Address a, String city) {
        // AMap also takes a city code or area code as the city; this matches names only, by
        // substring either way.
        if (city == null || city.isEmpty()) return true;
        for (String s : new String[] {a.getLocality(), a.getSubAdminArea(), a.getAdminArea()}) {
            if (s != null && !s.isEmpty() && (s.contains(city) || city.contains(s))) return true;
        }
        return false;
    }
}

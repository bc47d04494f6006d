/*
 * Plain data holder for a location-detail reply. Counts and names are kept as strings. Store
 * counts and nearby places are both lists of name and value pairs.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SNameValue;

import java.util.List;

/**
 * Location detail response: where the point lies, the population and offices around it, store
 * counts by kind and the distances to nearby places.
 */
public class LocationInfo {
    public String messages;
    public String resultcode;
    public String city_name;
    public String district_name;
    public String trade_area_name;
    public String live_person_no_3000;
    public String live_xiaoqu_count;
    public String live_office_no_3000;
    public String live_office_count;
    public List<StoreCountJsonBean> store_count_json;
    public List<NearbyJsonBean> nearby_json;

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getTrade_area_name() {
        return trade_area_name;
    }

    public List<StoreCountJsonBean> getStore_count_json() {
        return store_count_json;
    }

    public List<NearbyJsonBean> getNearby_json() {
        return nearby_json;
    }

    /**
     * Exposes the name and value fields it inherits from SNameValue.
     */
    public static class StoreCountJsonBean extends SNameValue {
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Nearby places reuse the name/value shape of a store count without adding anything.
     */
    public static class NearbyJsonBean extends StoreCountJsonBean {
    }
}

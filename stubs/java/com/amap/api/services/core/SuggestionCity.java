package com.amap.api.services.core;

/**
 * Stand-in for AMap search's SuggestionCity: another city where a search found places. The
 * platform gives no city or area codes, so those are empty.
 */
public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}

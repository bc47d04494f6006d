package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search's GeocodeResult: named by OnGeocodeSearchListener; no address-to-point
 * search is made, so none is ever handed out.
 */
public class GeocodeResult {
}

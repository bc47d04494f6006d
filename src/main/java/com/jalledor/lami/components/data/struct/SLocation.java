/*
 * Holds a latitude/longitude pair and converts it to and from the "lat,lng" text that toString
 * produces.
 */
package com.jalledor.lami.components.data.struct;

public class SLocation {

    public double _lat = 0;
    public double _long = 0;

    // constructors
    public SLocation() {}

    public SLocation(double lat, double lng) {
        _lat = lat;
        _long = lng;
    }

    // static methods
    static boolean isValidLatlng(double lat, double lng) {
        return (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180);
    }

    /**
     * Needs text on both sides of the first comma: "31.2,121.5" gives 31.2 and 121.5, while ",5"
     * and "5," give null. Unparsable numbers also give null. Unlike the two-argument form, no
     * range check is applied.
     */
    public static SLocation fromString(String str) {
        int sep = str.indexOf(",");
        SLocation loc = null;
        if (sep > 0 && sep < str.length() - 1) {
            String slat = str.substring(0, sep);
            String slng = str.substring(sep+1, str.length());
            try {
                loc = new SLocation(Double.valueOf(slat), Double.valueOf(slng));
            } catch (NumberFormatException e) {
            }
        }
        return loc;
    }

    /**
     * Returns null when either string is not a number or is out of range. Catching
     * RuntimeException also covers null inputs, which make Double.valueOf throw.
     */
    public static SLocation fromString(String slat, String slng) {
        SLocation r = null;

        try {
            Double dlat = Double.valueOf(slat);
            Double dlng = Double.valueOf(slng);
            if (dlat != null && dlng != null && isValidLatlng(dlat, dlng)) {
                r = new SLocation(dlat, dlng);
            }
        } catch (RuntimeException e) {
            // ignore error
        }
        return r;
    }

    public void setLatitude(double l) { _lat = l; }
    public void setLongitude(double l) { _long = l; }

    public double lat() {
        return _lat;
    }

    public double lng() {
        return _long;
    }

    /**
     * This is the format fromString parses, so a location survives a round trip through text.
     */
    @Override
    public String toString() {
        return Double.toString(_lat) + "," + Double.toString(_long);
    }
}

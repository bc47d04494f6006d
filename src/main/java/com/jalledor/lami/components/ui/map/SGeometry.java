/*
 * Parses latitude and longitude strings into Point objects, and pairs of points into Segment
 * objects. isValidLatlng accepts latitudes from -90 to 90 and longitudes from -180 to 180, with
 * the bounds included.
 */
package com.jalledor.lami.components.ui.map;

/**
 * Points and segments of the space split and coverage drawings, as the server sends them.
 */
public class SGeometry {

    public static boolean isValidLatlng(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    public static class Point {
        public Double lat;
        public Double lon;

        /**
         * Double.valueOf throws NumberFormatException on a string that is not a number and
         * NullPointerException on null, so a bad coordinate makes construction fail.
         */
        public Point(String lat, String lon) {
            this.lat = Double.valueOf(lat);
            this.lon = Double.valueOf(lon);
        }
    }

    public static class Segment {
        public Point start;
        public Point end;

        public Segment(String startLat, String startLon, String endLat, String endLon) {
            start = new Point(startLat, startLon);
            end = new Point(endLat, endLon);
        }
    }
}

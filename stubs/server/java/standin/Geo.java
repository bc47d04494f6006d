// Stand-in for the app's own server (which can't be had): distances and the space split.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Geo {

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Splits a box around the points (lat, lng) into one cell per point, each holding what is nearer
     * to its point than to any other: every cell is the box cut by the perpendicular bisectors
     * between its point and the others. Returns the box corners, then the cell edges that lie
     * inside the box (the split lines), each as {start, end}.
     */
    static List<double[][]> split(List<double[]> pts) {
        double k = Math.cos(Math.toRadians(pts.get(0)[0]));
        List<double[]> xy = new ArrayList<>();
        double x0 = Double.MAX_VALUE, y0 = x0, x1 = -x0, y1 = -x0;
        for (double[] p : pts) {
            double[] q = {p[1] * k, p[0]};
            xy.add(q);
            x0 = Math.min(x0, q[0]);
            x1 = Math.max(x1, q[0]);
            y0 = Math.min(y0, q[1]);
            y1 = Math.max(y1, q[1]);
        }
        double m = Math.max(0.2 * Math.max(x1 - x0, y1 - y0), 0.005);
        x0 -= m;
        y0 -= m;
        x1 += m;
        y1 += m;
        List<double[]> box = new ArrayList<>();
        box.add(new double[]{x0, y0});
        box.add(new double[]{x1, y0});
        box.add(new double[]{x1, y1});
        box.add(new double[]{x0, y1});
        List<double[][]> out = new ArrayList<>();
        double[][] corners = new double[4][];
        for (int i = 0; i < 4; i++) {
            corners[i] = back(box.get(i), k);
        }
        out.add(corners);
        Map<String, double[][]> lines = new LinkedHashMap<>();
        for (double[] p : xy) {
            List<double[]> cell = box;
            for (double[] q : xy) {
                if (q[0] != p[0] || q[1] != p[1]) {
                    cell = clip(cell, (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, q[0] - p[0], q[1] - p[1]);
                }
            }
            for (int i = 0; i < cell.size(); i++) {
                double[] a = cell.get(i), b = cell.get((i + 1) % cell.size());
                boolean onBox = (a[0] == b[0] && (a[0] == x0 || a[0] == x1)) || (a[1] == b[1] && (a[1] == y0 || a[1] == y1));
                if (!onBox) {
                    String ka = Math.round(a[0] * 1e8) + ":" + Math.round(a[1] * 1e8);
                    String kb = Math.round(b[0] * 1e8) + ":" + Math.round(b[1] * 1e8);
                    lines.put(ka.compareTo(kb) < 0 ? ka + kb : kb + ka, new double[][]{back(a, k), back(b, k)});
                }
            }
        }
        out.addAll(lines.values());
        return out;
    }

    /** The part of the convex polygon on the side of the line through (mx, my), normal (dx, dy), that the normal points away from. */
    private static List<double[]> clip(List<double[]> poly, double mx, double my, double dx, double dy) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < poly.size(); i++) {
            double[] a = poly.get(i), b = poly.get((i + 1) % poly.size());
            double da = (a[0] - mx) * dx + (a[1] - my) * dy, db = (b[0] - mx) * dx + (b[1] - my) * dy;
            if (da <= 0) {
                out.add(a);
            }
            if (da * db < 0) {
                double t = da / (da - db);
                out.add(new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])});
            }
        }
        return out;
    }

    private static double[] back(double[] q, double k) {
        return new double[]{q[1], q[0] / k};
    }
}

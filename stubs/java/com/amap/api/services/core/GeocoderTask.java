package com.amap.api.services.core;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper of the AMap search stand-ins (no SDK class): runs a platform Geocoder lookup off the main
 * thread and answers on the main thread with AMap's codes, 1000 for success and 1804 when the
 * platform has no geocoder or it could not be reached.
 */
public final class GeocoderTask {
    private static final int SUCCESS = 1000;
    private static final int FAILED = 1804;

    public interface Lookup {
        List<Address> run() throws Exception;
    }

    public interface Answer {
        void on(List<Address> addresses, int code);
    }

    public static void run(final Lookup lookup, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Address> found = new ArrayList<>();
            int code = SUCCESS;
            try {
                if (!Geocoder.isPresent()) throw new IllegalStateException("no geocoder");
                List<Address> got = lookup.run();
                if (got != null) found = got;
            } catch (Exception e) {
                code = FAILED;
            }
            final List<Address> result = found;
            final int rCode = code;
            main.post(() -> answer.on(result, rCode));
        }).start();
    }

    /** The address as one line: the platform's first line, else its parts run together. */
    public static String text(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) return a.getAddressLine(0);
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] {a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName()}) {
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }

    /** The place's own name, else its address. */
    public static String name(Address a) {
        return a.getFeatureName() != null ? a.getFeatureName() : text(a);
    }
}

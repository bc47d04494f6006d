/*
 * Fixes come straight from the platform's GPS and network providers as WGS-84 coordinates, unlike
 * AMap's own positioning service, which gives GCJ-02 coordinates within China.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's AMapLocationClient: fixes come from the platform's GPS and network providers
 * through LocationManager, the last known one first. With no provider enabled (13) or no location
 * permission (12) an AMapLocation with that error code comes instead. Answers on the main thread.
 */
public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener platform = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        boolean asked = false;
        Location last = null;
        try {
            for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.isProviderEnabled(p)) continue;
                manager.requestLocationUpdates(p, option.interval, 0, platform, Looper.getMainLooper());
                asked = true;
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
        } catch (SecurityException e) {
            stopLocation();
            post(new AMapLocation(12, "no location permission"));
            return;
        }
        if (!asked) post(new AMapLocation(13, "no location provider enabled"));
        else if (last != null) deliver(last);
    }

    private void deliver(Location fix) {
        if (!option.mock && fix.isFromMockProvider()) return;
        if (option.once) stopLocation();
        post(new AMapLocation(fix));
    }

    private void post(final AMapLocation location) {
        main.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }

    public void stopLocation() {
        manager.removeUpdates(platform);
        main.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}

/*
 * Requests updates into this one listener from the GPS provider, and from the network provider too
 * when it is enabled. Meanwhile a Handler ticks once per interval to count down the wait. The
 * first fix that arrives while updating is stored and reported. A request that throws, or a
 * countdown reaching zero, reports a null location. After a failure, or when there is no listener,
 * updates stop here; after a fix, the listener stops them.
 */
package com.jalledor.lami.components.ui.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Asks the platform's location providers for a fix. startUpdatingLocation(count, interval) waits
 * up to count intervals: the listener hears of the first fix at once, or of the failure
 * (getLocation() null) once the last interval has passed without one.
 */
public class LocationAccess implements LocationListener {

    public interface LocationAccessListener {
        void onLocationUpdated(LocationAccess sender);
    }

    private LocationManager _manager;
    private LocationAccessListener _listener;
    private Location _location;
    private boolean _updating = false;
    private int _count;
    private int _interval;
    /**
     * Created on the constructing thread, so that thread must have a Looper, and the ticks run on
     * it.
     */
    private Handler _handler = new Handler();

    private Runnable _tick = new Runnable() {
        @Override
        public void run() {
            // Counts down once per tick: with count 3 and interval 1000 ms, ticks at 1, 2 and 3 s
            // leave 2, 1 and 0, and the third tick reports.
            if (_updating && --_count <= 0) {
                _notify();
            } else if (_updating) {
                _handler.postDelayed(this, _interval);
            }
        }
    };

    public LocationAccess(Context cxt) {
        _manager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isLocationEnabled(Context cxt) {
        LocationManager lm = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void setListener(LocationAccessListener listener) {
        _listener = listener;
    }

    public boolean isGPSLocationEnabled() {
        return _manager != null && _manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isUpdating() {
        return _updating;
    }

    public void startUpdatingLocation(int count, int interval) {
        // Clearing the old fix first means a timeout reports null rather than a stale location.
        _location = null;
        _count = count;
        _interval = interval;
        _updating = true;
        try {
            // A minimum distance of 0 asks for fixes however little the device moved; GPS is
            // requested without checking whether it is enabled.
            _manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, this);
            if (_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                _manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, this);
            }
        } catch (RuntimeException e) {
            // no permission or no such provider: report the failure
            Log.e("LAMI", "Failed to request location updates", e);
            // The countdown is never started on this path, and _notify stops the updates because
            // no fix is stored.
            _notify();
            return;
        }
        _handler.postDelayed(_tick, interval);
    }

    public void stopUpdatingLocation() {
        _updating = false;
        // Removes any pending tick, so no late failure report follows a stop.
        _handler.removeCallbacks(_tick);
        if (_manager != null) {
            _manager.removeUpdates(this);
        }
    }

    public Location getLocation() {
        return _location;
    }

    private void _notify() {
        if (_listener != null) {
            _listener.onLocationUpdated(this);
        }
        // the listener normally stops the updates; a failure or a missing listener stops them here
        if (_listener == null || _location == null) {
            stopUpdatingLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes delivered after stopUpdatingLocation are ignored.
        if (_updating) {
            _location = location;
            _notify();
        }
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
}

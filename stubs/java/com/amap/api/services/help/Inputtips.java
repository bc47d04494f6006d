package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.core.GeocoderTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap search's Inputtips: the places the platform's Geocoder finds for the typed
 * text, by name, answered on the main thread.
 */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Geocoder geocoder;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        geocoder = new Geocoder(context);
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        // The platform Geocoder's name search, capped at 10, replaces AMap's suggestion service;
        // the query city goes unused.
        GeocoderTask.run(() -> geocoder.getFromLocationName(query.keyword, 10), (found, code) -> {
            List<Tip> tips = new ArrayList<>();
            for (Address a : found) {
                tips.add(new Tip(GeocoderTask.name(a)));
            }
            if (listener != null) listener.onGetInputtips(tips, code);
        });
    }
}

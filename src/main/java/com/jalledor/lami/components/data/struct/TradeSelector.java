/*
 * Loads a list of trades and a features object keyed by trade id, and builds a feature selector
 * for a chosen trade on demand. If either part is missing from the data, the trade selector is
 * left empty and no features can be built.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeSelector {

    public SingleSelector _trade;
    public SingleSelector _feature;
    public JSONObject _features;

    public TradeSelector(JSONObject data) {
        try {
            _trade = new SingleSelector(data.getJSONArray("trades"));
            _features = data.getJSONObject("features");
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to read trades data ", e);
            _trade = new SingleSelector();
            _features = null;
        }
    }

    public SingleSelector getTrades() {
        return _trade;
    }

    public SingleSelector getFeatures() {
        // Null until selectTrade is called with an id found in the features object.
        return _feature;
    }

    public void selectTrade(String id) {
        _feature = getFeatures(id);
    }

    /**
     * Builds a new selector on each call from the array stored under id; returns null for a null
     * id, missing features or an absent array.
     */
    public SingleSelector getFeatures(String id) {
        SingleSelector f = null;
        if (id != null && _features != null) {
            try {
                f = new SingleSelector(_features.getJSONArray(id));
            } catch (JSONException e) {
                Log.e("LAMI", "Failed to read trade feature for code " + id, e);
            }
        }
        return f;
    }
}

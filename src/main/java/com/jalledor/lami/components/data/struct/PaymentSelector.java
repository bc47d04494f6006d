/*
 * Reads payment data in one of two forms: an expired form with a message, or a selector of payment
 * types plus a JSON object that maps each type code to an array of options. Selecting a type, by
 * index or by code, builds a new SingleSelector from that type's options array. getOptions returns
 * that selector.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSelector {
    private boolean _expired = false;
    private String  _message = "";
    public SingleSelector _types;
    public SingleSelector _option;
    public JSONObject     _options;

    public PaymentSelector(JSONObject data) {
        try {
            // A missing "expired" key counts as not expired.
            _expired = data.optBoolean("expired", false);
            if (_expired) {
                _message = data.getString("message");
            } else {
                _types = new SingleSelector(data.getJSONArray("types"));
                _options = data.getJSONObject("options");
            }
        } catch (JSONException error) {
            // On any read failure, including an expired entry without a message, the types fall
            // back to an empty selector. An expired entry that reads cleanly leaves the types
            // null.
            Log.e("LAMI", "Failed to read payments data ", error);
            _types = new SingleSelector();
            _option = null;
        }
    }

    public boolean isExpired() {
        return _expired;
    }

    public String getMessage() {
        return _message;
    }

    public SingleSelector getTypes() {
        return _types;
    }

    public SingleSelector getOptions() {
        return _option;
    }

    /**
     * The index is applied to the types selector first, so its selected code is used for the
     * lookup. An out-of-range index keeps the earlier type selection.
     */
    public void selectType(int index) {
        _types.selectWithIndex(index);
        _option = getOpitons(_types.getSelectedCode());
    }

    /**
     * Unlike the index form, this leaves the types selector's own selection as it was.
     */
    public void selectType(String code) {
        _option = getOpitons(code);
    }

    /**
     * Returns null when no options object was read, or when the code has no array under it.
     */
    public SingleSelector getOpitons(String code) {
        SingleSelector selector = null;
        if (_options != null) {
            try {
                selector = new SingleSelector(_options.getJSONArray(code));
            } catch (JSONException error) {
                Log.e("LAMI", "Failed to read payment options for code " + code, error);
            }
        }
        return selector;
    }
}

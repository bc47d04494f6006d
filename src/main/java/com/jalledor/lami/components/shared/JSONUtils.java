/*
 * Null-tolerant helpers for org.json and JsonWriter. Readers return null instead of throwing, and
 * writers emit an explicit JSON null so the key is always present.
 */
package com.jalledor.lami.components.shared;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Returns null when obj is null or the key is absent or holds JSON null. Non-string values are
     * coerced, so a number 5 comes back as "5".
     */
    public static String getString(JSONObject obj, String label) {
        String ret = null;

        if (obj != null && obj.has(label) && !obj.isNull(label)) {
            try {
                ret = obj.getString(label);
            } catch (JSONException ignore) {}
        }

        return ret;
    }

    public static String getString(JSONArray array, int index, String label) {
        JSONObject obj = null;

        try {
            // An out-of-range index or a non-object element leaves obj null, which the overload
            // turns into a null result.
            obj = array.getJSONObject(index);
        } catch (JSONException ignore) {}

        return getString(obj, label);
    }

    public static void putString(JSONObject obj, String label, String value) {
        try {
            // Storing JSONObject.NULL keeps the key present, whereas putting plain null would
            // remove the mapping.
            obj.put(label, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignore) {}
    }

    public static void writeString(JsonWriter writer, String name, String value) throws IOException {
        if (value != null) {
            writer.name(name).value(value);
        }
        else {
            writer.name(name).nullValue();
        }
    }
}

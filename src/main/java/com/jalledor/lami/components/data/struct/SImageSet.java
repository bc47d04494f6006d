/*
 * Fixed-size array of image reference strings in which empty slots are null. Slots are filled or
 * cleared by index, counted, and flattened to a JSON array holding only the filled ones.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class SImageSet {

    /**
     * Copies at most size entries: with size 2 and a three-item array, the third item is dropped.
     * An item that fails to read is logged and its slot stays null.
     */
    public static SImageSet fromJSONArray(int size, JSONArray array) {
        SImageSet set = new SImageSet(size);
        if (array != null) {
            int len = Math.min(size, array.length());
            for (int i = 0; i < len; i++) {
                try {
                    set.putImageRef(i, array.getString(i));
                } catch (JSONException e) {
                    Log.e("LAMI", "Failed to create SImageSet from JSONArray", e);
                }
            }
        }
        return set;
    }

    public static final int MAX_SIZE = 100;
    public String _image_refs[];

    public SImageSet() {
        this(MAX_SIZE);
    }

    public SImageSet(int size) {
        _image_refs = new String[size];
    }

    public int size() {
        return _image_refs.length;
    }

    /**
     * Counts filled slots, unlike size, which counts all slots.
     */
    public int imageCount() {
        int n = 0;
        for (String ref : _image_refs) {
            n += (ref == null ? 0 : 1);
        }
        return n;
    }

    public String getImageRef(int i) {
        return _image_refs[i];
    }

    /**
     * Out-of-range indices are ignored rather than throwing, unlike getImageRef.
     */
    public void putImageRef(int i, String path) {
        if (i >= 0 && i < _image_refs.length) {
            _image_refs[i] = path;
        }
    }

    public void removeImageRef(int i) {
        if (i >= 0 && i < _image_refs.length) {
            _image_refs[i] = null;
        }
    }

    /**
     * Slot positions are not kept. If slot 0 is empty and slot 1 holds "a", the result is ["a"],
     * and fromJSONArray reads it back into slot 0.
     */
    public JSONArray toJSON() {
        JSONArray array = new JSONArray();
        for (String ref : _image_refs) {
            if (ref != null) {
                array.put(ref);
            }
        }
        return array;
    }
}

/*
 * Keeps an ordered, growable list of JSON objects, filled from a JSON array or built up with add,
 * with removal by index or all at once.
 */
package com.jalledor.lami.components.data.struct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCollection {

    public static final int TYPE_STORE = 1;
    public static final int TYPE_BC = 2;
    public static final int TYPE_LOCATION = 3;

    public List<JSONObject> _objects;

    public UserCollection() {
        _objects = new ArrayList<JSONObject>();
    }

    /**
     * Reading stops at the first element that is not a JSON object, keeping the ones read before
     * it.
     */
    public UserCollection(JSONArray array) {
        _objects = new ArrayList<JSONObject>();
        try {
            for(int i=0; i<array.length(); i++) {
                _objects.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
    }

    public int count() {
        return _objects.size();
    }

    public JSONObject getObject(int i) {
        return _objects.get(i);
    }

    public void remove(int idx) {
        _objects.remove(idx);
    }

    public void removeAll() {
        _objects.clear();
    }

    public void add(JSONObject object) {
        _objects.add(object);
    }
}

/*
 * Wraps a JSON array of objects as a list of choices with at most one selected, reading each
 * entry's "code", "name" and "location" fields through JSONUtils. The selection is held both as an
 * index and as the selected object. selectWithIndex and selectWithCode set it, clear resets it,
 * and the getSelected methods read fields of the selected object.
 */
package com.jalledor.lami.components.data.struct;

import com.jalledor.lami.components.shared.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSelector {
    public JSONArray _objects;
    public String _code_field = "code";
    public String _name_field = "name";
    public String _location_field = "location";
    /**
     * -1 means nothing is selected.
     */
    public int _selected_index = -1;
    public JSONObject _selected;

    public SingleSelector(JSONArray objects) {
        _objects = objects;
    }
    public SingleSelector() {
        this(new JSONArray());
    }

    public int length() {
        return _objects.length();
    }

    public String getName(int i) {
        return JSONUtils.getString(_objects, i, _name_field);
    }

    public String getCode(int i) {
        return JSONUtils.getString(_objects, i, _code_field);
    }

    public String getLocation(int i) {
        return JSONUtils.getString(_objects, i, _location_field);
    }

    /**
     * Returns the first entry whose name matches, or -1. name must not be null.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < _objects.length(); i++) {
            if (name.equals(getName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null code gives -1. With duplicate codes, the lowest index wins.
     */
    public int indexOfCode(String code) {
        if (code != null) {
            for (int i = 0; i < _objects.length(); i++) {
                if (code.equals(getCode(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An out-of-range index is ignored and the current selection stays.
     */
    public void selectWithIndex(int i) {
        try {
            if (i >= 0 && i < _objects.length()) {
                _selected = _objects.getJSONObject(i);
                _selected_index = i;
            }
        } catch (JSONException e) {
            _selected = null;
        }
    }

    /**
     * An unknown code leaves the current selection unchanged.
     */
    public void selectWithCode(String code) {
        int n = indexOfCode(code);
        if (n >= 0) {
            selectWithIndex(n);
        }
    }

    public int getSelectedIndex() {
        return _selected_index;
    }

    /**
     * Checks the selected object, not the index.
     */
    public boolean isSelected() {
        return _selected != null;
    }

    public boolean isOptionSelected(int i) {
        return _selected_index == i;
    }

    /**
     * Names follow array order, so a position in this array can be passed straight to
     * selectWithIndex.
     */
    public String[] getArrayOfNames() {
        String names[] = new String[_objects.length()];
        for (int i = 0; i < _objects.length(); i++) {
            names[i] = getName(i);
        }
        return names;
    }

    public void clear() {
        _selected = null;
        _selected_index = -1;
    }

    public JSONObject getSelectedObject() {
        return _selected;
    }

    public String getSelectedCode() {
        return JSONUtils.getString(_selected, _code_field);
    }

    public String getSelectedName() {
        return JSONUtils.getString(_selected, _name_field);
    }
}

/*
 * Stores user preferences in a JSON object: city code, name and location, join type, store type
 * codes and names, and a client types object. The city location is also kept parsed in _city_loc.
 * Both setCity methods write the string and the parsed value together, and the JSON constructor
 * parses it once from city_location.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import com.jalledor.lami.components.shared.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreference {

    /**
     * Values stored under user_type by setUserJoinType.
     */
    public static final String JOIN_TYPE_STORE = "1";
    public static final String JOIN_TYPE_DEPUTY = "2";
    public static final String JOIN_TYPE_OWNER = "3";


    public JSONObject _json;
    /**
     * Parsed copy of city_location; stays null when the JSON has no such entry.
     */
    public SLocation _city_loc;

    public UserPreference() {
        this(new JSONObject());
    }

    public UserPreference(JSONObject json) {
        _json = json;

        String loc = getString("city_location");
        if (loc != null) {
            _city_loc = SLocation.fromString(loc);
        }
    }

    /**
     * Reads code, name and location from a city object; the location string is parsed before it is
     * stored.
     */
    public void setCity(JSONObject city) {
        setString("city_code", city, "code");
        setString("city_name", city, "name");
        String loc = JSONUtils.getString(city, "location");
        _city_loc = SLocation.fromString(loc);
        setString("city_location", loc);
    }

    public void setCity(String code, String name, String location) {
        setString("city_code", code);
        setString("city_name", name);
        _city_loc = SLocation.fromString(location);
        setString("city_location", location);
    }

    public void setUserJoinType(String utype) {
        setString("user_type", utype);
    }

    public String getUserJoinType() {
        return getString("user_type");
    }

    /**
     * Removes the code and name of both the super store type and the store type.
     */
    public void clearStoreTypes() {
        remove("super_store_type_code");
        remove("super_store_type_name");
        remove("store_type_code");
        remove("store_type_name");
    }

    public void setSuperStoreType(JSONObject superstore) {
        setString("super_store_type_code", superstore, "code");
        setString("super_store_type_name", superstore, "name");
    }

    public void setStoreType(JSONObject store) {
        setString("store_type_code", store, "code");
        setString("store_type_name", store, "name");
    }

    public void setClientTypes(JSONObject client) {
        try {
            _json.put("client_type", client);
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to save client types", e);
        }
    }

    /**
     * Returns null when client_type is absent or is not a JSON object, since getJSONObject throws
     * and the exception is ignored.
     */
    public JSONObject getClientTypes() {
        JSONObject jobj = null;
        try {
            jobj = _json.getJSONObject("client_type");
        } catch (JSONException e) {
        }
        return jobj;
    }

    public String getCityCode() {
        return getString("city_code");
    }

    public String getCityName() {
        return getString("city_name");
    }

    public SLocation getCityLocation() {
        return _city_loc;
    }

    public String getSuperStoreTypeCode() {
        return getString("super_store_type_code");
    }

    public String getSuperStoreTypeName() {
        return getString("super_store_type_name");
    }

    public String getStoreTypeName() {
        return getString("store_type_name");
    }

    public String getStoreTypeCode() {
        return getString("store_type_code");
    }

    public String getString(String key) {
        return JSONUtils.getString(_json, key);
    }

    public void setString(String key, String value) {
        try {
            JSONUtils.putString(_json, key, value);
        } catch (Exception e) {
            Log.e("LAMI", "Fialed to read agent data", e);
        }
    }

    /**
     * Copies one field of json into this object under key; for example setString("city_code",
     * city, "code") stores the city's code as city_code.
     */
    public void setString(String key, JSONObject json, String fieldname) {
        setString(key, JSONUtils.getString(json, fieldname));
    }

    /**
     * Removing a key that is not present leaves the object unchanged.
     */
    public void remove(String key) {
        _json.remove(key);
    }
}

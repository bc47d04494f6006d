/*
 * Wraps a JSON object that holds user fields under the keys user_id, user_name and user_mobile.
 * The setters and getters read and write that object through JSONUtils, and JSONString serialises
 * it.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.shared.JSONUtils;

import org.json.JSONObject;

public class UserInfo {

    public JSONObject _json;

    public UserInfo() {
        this(new JSONObject());
    }

    public UserInfo(String userid) {
        this(new JSONObject());
        setUserID(userid);
    }

    public UserInfo(JSONObject json) {
        _json = json;
    }

    public void setUserID(String userid) {
        setString("user_id", userid);
    }

    /**
     * user_name changes only when the map has a username key, but user_mobile is written on every
     * call with whatever get returns for mobile.
     */
    public void readFields(LAMIFieldMap fields) {
        if (fields.containsKey("username")) {
            setString("user_name", fields.get("username"));
        }
        setString("user_mobile", fields.get("mobile"));
    }

    public void setUserName(String name) {
        setString("user_name", name);
    }

    public void setMobile(String mobile) {
        setString("user_mobile", mobile);
    }

    public String getUserName() {
        return getString("user_name");
    }

    public String getMobile() {
        return getString("user_mobile");
    }

    public String getString(String key) {
        return JSONUtils.getString(_json, key);
    }

    /**
     * Any exception from the write is logged and dropped, so callers never see a failure.
     */
    public void setString(String key, String value) {
        try {
            JSONUtils.putString(_json, key, value);
        } catch (Exception e) {
            Log.e("LAMI", "Fialed to read user data", e);
        }
    }

    public String JSONString() {
        return _json.toString();
    }
}

/*
 * Wraps one private SharedPreferences file for app-level flags, app version, device id and an
 * image JSON string. Each setter commits synchronously, so the value is on disk when it returns.
 */
package com.jalledor.lami.components.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

	/**
	 * Two separate first-run flags, each read as true until set.
	 */
	public final static String PREF_FIRST_RUN = "pref_first_run";
	public final static String PREF_FIRST_RUN2 = "pref_first_run2";

	public SharedPreferences _shared_pref;

	public Preference(Context cxt, String spname) {
		_shared_pref = cxt.getSharedPreferences(spname,
										Context.MODE_PRIVATE);
	}

	public boolean isFirstRun() {
	    return _shared_pref.getBoolean(PREF_FIRST_RUN, true);
	}
	
	public void setFirstRun(boolean flag) {
		_shared_pref.edit().putBoolean(PREF_FIRST_RUN, flag)
                       .commit();
	}

	public void setAppVersion(int ver) {
		_shared_pref.edit().putInt("pref_app_version", ver)
                       .commit();
	}

	public String getDeviceID() {
		return _shared_pref.getString("pref_device_id", null);
	}

	public void setDeviceID(String deviceID) {
		_shared_pref.edit().putString("pref_device_id", deviceID)
                       .commit();		
	}

    public int getAppVersion() {
       // Returns 0 when no version was ever stored.
       return _shared_pref.getInt("pref_app_version", 0);
	}
	//设置图片
    public void setImagUrl(String json) {
        _shared_pref.edit().putString("pref_imags", json)
                .commit();
    }

    //获取图片
    public String getImagUrl() {
        // Returns an empty string rather than null when nothing was stored.
        return _shared_pref.getString("pref_imags", "");
    }

	public boolean isFirstRun2() {
		return _shared_pref.getBoolean(PREF_FIRST_RUN2, true);
	}
	
	public void setFirstRun2(boolean flag) {
		_shared_pref.edit().putBoolean(PREF_FIRST_RUN2, flag)
                       .commit();
	}
}

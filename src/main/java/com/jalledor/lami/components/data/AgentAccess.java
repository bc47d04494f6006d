/*
 * Keeps the device's agent record, a JSON object in the workspace holding a generated id,
 * preferences and, once logged in, a user id. init() loads that file or creates and saves a new
 * one, and must run first because it sets the agent object, id and preferences that the other
 * methods read. Point-of-interest and location lists are kept as separate JSON array files in the
 * workspace. A reading history is kept in the database table m_reading_history, keyed by content
 * id and type. setGson() must also be called before addHistoryItem().
 */
package com.jalledor.lami.components.data;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.jalledor.lami.components.data.db.LAMIDatabase;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.UserPreference;
import com.jalledor.lami.components.data.workspace.Workspace;
import com.jalledor.lami.components.shared.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAccess {

	/**
	 * Shared logger for user actions, written only by logAction().
	 */
	private static Logger _user_logger = LoggerFactory.getLogger("LAMI_USER");

	public static final int USER_TYPE_UNKNOWN = 0;
	public static final int USER_TYPE_OPEN_SHOP = 1;
	public static final int USER_TYPE_BRAND_BUSINESS = 2;
	public static final int USER_TYPE_RENT_OUT = 3;

	private static final String LOCATION_LIST_PATH = "/objects/location_list.json";
	private static final String POI_LIST_PATH = "/objects/poi_list.json";
	/**
	 * Holds the agent object: "id", "preferences" and an optional "user_id".
	 */
	private static final String REF_USER = "objects/agent.json";

	private Gson _gson;
	private Workspace _ws;
	private LAMIDatabase _db;

	private UserPreference _user_pref;
	private String _user_id = null;
	/**
	 * In-memory copy of the agent file; saveAgent() always writes this whole object back.
	 */
	private JSONObject _agent;
	private String _uid;
	private List<SSiteDescBean> _location_list;

	public AgentAccess(Workspace ws, LAMIDatabase db) {
		_ws = ws;
		_db = db;
	}

	public void setGson(Gson gson) {
		_gson = gson;
	}

	/**
	 * On a fresh install the same empty pref object is wrapped by UserPreference and stored under
	 * "preferences", so the first save writes an empty preferences object. If an existing file has
	 * no "preferences" key, getJSONObject throws and init fails.
	 */
	public void init() throws Exception {
		if (_ws.exists(REF_USER)) {
			printAgentFile();
			_agent = _ws.loadJSONObjectAt(REF_USER, false);
			_uid = JSONUtils.getString(_agent, "id");
			_user_pref = new UserPreference(_agent.getJSONObject("preferences"));
			// The "user_id" key is absent until setUser() is given a non-null id, so its absence
			// means no one is logged in.
			if (_agent.has("user_id")) {
				_user_id = _agent.getString("user_id");
			}
		} else {
			_uid = UUID.randomUUID().toString();
			Log.i("LAMI", "Create new agent object with id = " + _uid);
			_agent = new JSONObject();
			JSONObject pref = new JSONObject();
			_user_pref = new UserPreference(pref);
			_agent.put("id", _uid);
			_agent.put("preferences", pref);
			saveAgent();
		}
	}

	/**
	 * Write failures are only logged, so callers cannot tell whether the agent file was saved.
	 */
	public void saveAgent() {
		try {
			_ws.writeObject(REF_USER, _agent.toString());
		} catch (Exception e) {
			Log.e("LAMI", "Failed to write agent file", e);
		}
	}

	public UserPreference pref() {
		return _user_pref;
	}

	/**
	 * Values are read from the preferences at call time, so a preference changed earlier shows up
	 * in the next map.
	 */
	public LAMIFieldMap fieldMapForCreatingAccount() {
		LAMIFieldMap map = new LAMIFieldMap();
		map.putAppUUID(_uid);
		map.putCityID(_user_pref.getCityCode());
		map.putUserJoinType(_user_pref.getUserJoinType());
		map.putSuperStoreType(_user_pref.getSuperStoreTypeCode());
		map.putStoreType(_user_pref.getStoreTypeCode());
		return map;
	}

	/**
	 * A null array gives an empty list. An entry missing "location" or "address" is logged and
	 * skipped on its own, and the rest are still read.
	 */
	public List<SPoi> getPOIList() {
		JSONArray array = _ws.loadJSONArrayAt(POI_LIST_PATH, false);	
		List<SPoi> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i ++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					SPoi poi = new SPoi();
					poi.setLocation(SLocation.fromString(obj.getString("location")));
					poi.setAddress(obj.getString("address"));
					list.add(poi);
				} catch (Exception ex) {
					Log.e("LAMI", "Failed to read poi data", ex);
				}
			}
		}
		return list;
	}

	/**
	 * Any exception while building the array skips the write entirely, so the earlier file stays
	 * unchanged.
	 */
	public void saveUserPOIList(List<SPoi> list) {
		try {
			JSONArray array = new JSONArray();
			for (SPoi poi : list) {
				JSONObject obj = new JSONObject();
				obj.put("location", poi.getLocation().toString());
				obj.put("address", poi.getAddress());
				array.put(obj);
			}
			_ws.writeObject(POI_LIST_PATH, array.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("LAMI", "Failed to write poi data", ex);
		}
	}

	/**
	 * "id", "location" and "address" are required per entry, and "poi" is optional. A bad entry is
	 * logged and dropped, and the others are kept.
	 */
	public List<SSiteDescBean> getLocationList() {
		JSONArray array = _ws.loadJSONArrayAt(LOCATION_LIST_PATH, false);	
		List<SSiteDescBean> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i ++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					SSiteDescBean bean = new SSiteDescBean();
					bean.id = obj.getString("id");
					bean.setLocation(SLocation.fromString(obj.getString("location")));
					bean.setAddress(obj.getString("address"));
					JSONObject poi = obj.optJSONObject("poi");
					if (poi != null) {
						bean.setPoi(new SPoi(poi));
					}
					list.add(bean);
				} catch (Exception ex) {
					Log.e("LAMI", "Failed to read locaiton list", ex);
				}
			}
		}
		return list;
	}

	public void saveLocationList(List<SSiteDescBean> list) {
		try {
			JSONArray array = new JSONArray();
			for (SSiteDescBean bean : list) {
				JSONObject obj = new JSONObject();
				obj.put("id", bean.id);
				obj.put("location", bean.getLocation());
				obj.put("address", bean.getAddress());
				// A bean with no POI is saved without the "poi" key.
				obj.put("poi", bean.getPoi() == null ? null : bean.getPoi().toJSON());
				array.put(obj);
			}
			_ws.writeObject(LOCATION_LIST_PATH, array.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("LAMI", "Failed to write poi data", ex);
		}
	}

	public void clearLocationList() {
		_ws.deleteFile(LOCATION_LIST_PATH);
	}

	public boolean hasLoggedIn() {
		return _user_id != null;
	}

	public String getAgentID() {
		return _uid;
	}

	public String getUserID() {
		return _user_id;
	}

	/**
	 * Passing null makes org.json's put remove "user_id", so the saved file then reads as logged
	 * out. A JSONException skips the save.
	 */
	public void setUser(String id) {
		_user_id = id;
		try {
			_agent.put("user_id", _user_id);
			saveAgent();
		} catch (JSONException ex) {}
	}

	/**
	 * Clears the id in memory and in the saved agent file.
	 */
	public void logout() {
		setUser(null);
	}

	/**
	 * Returns only rows whose content_type equals type; each row's json column is mapped back to
	 * an SSiteDescBean.
	 */
	public List<SSiteDescBean> getHistory(int type) {
		return _db.queryJSONObject(SSiteDescBean.class, "SELECT json FROM m_reading_history WHERE content_type = ?", Integer.valueOf(type));
	}

	public void clearHistory(int type) {
		_db.delete("m_reading_history", "content_type", Integer.toString(type));
	}

	/**
	 * Deletes any row with the same content id and type before inserting, so each item has at most
	 * one history row. user_id is stored only while logged in.
	 */
	public void addHistoryItem(SSiteDescBean bean) {
		ContentValues v = new ContentValues();
		String cid = bean.getId();
		int type = bean.getType();
		v.put("content_id", cid);
		if (_user_id != null) {
			v.put("user_id", _user_id);
		}
		v.put("content_type", type);
		v.put("json", _gson.toJson(bean));
		_db.delete("m_reading_history", "content_id = ? and content_type = ?", new String[]{cid, Integer.toString(type)});
		_db.insert("m_reading_history", v);
	}

	/**
	 * Line format is "agentId, , action", with the middle field left empty.
	 */
	public void logAction(String action) {
		_user_logger.info(_uid + ", , " + action);
	}
	
	/**
	 * init() calls this before it loads the file.
	 */
	public void printAgentFile() {
		JSONObject user = _ws.loadJSONObjectAt(REF_USER, false);
		Log.d("LAMI", "*** User file Content  ***");
		Log.d("LAMI", user.toString());
	}
}

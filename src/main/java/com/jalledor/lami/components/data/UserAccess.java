/*
 * Holds data for one logged-in user: account info saved in the workspace at /objects/<user id>,
 * and store uploads kept as rows of the database table m_store_uploads. setWorkspace(), setDB()
 * and init() must run before the other methods. An upload row is inserted, marked uploaded with a
 * server upload id, and later has its status changed by that upload id. Lookups by id and queries
 * by status are limited to the current user's rows.
 */
package com.jalledor.lami.components.data;

import android.content.ContentValues;
import android.util.Log;

import com.jalledor.lami.components.data.db.ArrayValues;
import com.jalledor.lami.components.data.db.LAMIDatabase;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.data.struct.UserInfo;
import com.jalledor.lami.components.data.workspace.Workspace;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class UserAccess {

	private Workspace _ws;
	private LAMIDatabase _db;

	private String _user_id;
	public UserInfo _account;

	/**
	 * Gives a 17-digit timestamp down to the millisecond.
	 */
	public final static SimpleDateFormat DATA_FORMAT_FILENAME = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	public UserAccess(String accountId) {
		_user_id = accountId;
	}

	public void setWorkspace(Workspace ws) {
		_ws = ws;
	}

	public void setDB(LAMIDatabase db) {
		_db = db;
	}

	public void init() {
		JSONObject obj = _ws.loadJSONObjectAt("/objects/" + _user_id, false);
		Log.d("LAMI", "Loading account info " + obj);
		// A missing file gives a fresh UserInfo holding only the user id.
		_account = obj == null ? new UserInfo(_user_id): new UserInfo(obj);
	}

	public void logout() {

	}

	public String getId() {
		return _user_id;
	}

	public UserInfo getAccountInfo() {
		return _account;
	}

	public void updateAccountInfo(UserInfo account) {
		Log.d("LAMI", "Update Account Info");
		_account = account;
		saveAccountInfo();
	}

	public void saveAccountInfo() {
		try {
			_ws.writeObject("/objects/" + _user_id, _account.JSONString());
		} catch (Exception ex) {
			Log.e("LAMI", "Failed to save account info", ex);
		}
	}

	public SStoreUpload newStoreUpload() {
		return SStoreUpload.createEmptyStoreUpload(_user_id);
	}

	public String storeUploadFileName() {
		// Names are unique only to the millisecond; two calls in the same millisecond give the
		// same name.
		return _user_id + "_" + DATA_FORMAT_FILENAME.format(System.currentTimeMillis()) + ".zip";
	}

	public void addStoreUpload(SStoreUpload su) {
		ContentValues cv = new ContentValues();
		// Address and user_id are copied out of the JSON into their own columns so the queries
		// below can filter on them.
		cv.put("address", su.json().optString("address"));
		cv.put("user_id", su.json().optString("user_id"));
		cv.put("status", su.getStatus());
		cv.put("main_photo", su.getMainPhoto());
		cv.put("json", su.jsonData());
		_db.insert("m_store_uploads", cv);
	}

	public void updateStoreUpload(SStoreUpload su) {
		ContentValues cv = new ContentValues();
		cv.put("address", su.json().optString("address"));
		cv.put("user_id", su.json().optString("user_id"));
		cv.put("status", su.getStatus());
		cv.put("main_photo", su.getMainPhoto());
		cv.put("json", su.jsonData());
		// The row is matched by its id column, so su must already carry the database id.
		_db.update("m_store_uploads", cv, "id", su.getID().toString());
	}

	public SStoreUpload findStoreUploadByID(int id) {
		// Only a row that belongs to this user is read. The id and status columns overwrite
		// whatever the stored JSON held. If the row is missing or the JSON is bad, the error is
		// logged and null is returned.
		ArrayValues v = _db.queryArrayValues("SELECT id, status, json FROM m_store_uploads WHERE id = ? and user_id = ?", new String[]{Integer.toString(id), _user_id});
		SStoreUpload s = null;
		try {
			s = SStoreUpload.fromJSON(v.getString(2));
			s.setID(v.getInt(0));
			s.setStatus(v.getInt(1));
		} catch (Exception ex) {
			Log.e("LAMI", "Failed to create SStoreUpload from json", ex);
		}
		return s;
	}

	public List<ContentValues> findStoreUploadsByStatus(int status) {
		String query = "SELECT id, upload_id, address, main_photo, status, status_message FROM m_store_uploads WHERE user_id = ?";
		String[] args;
		// STATUS_ALL returns every status for this user.
		if (status == SStoreUpload.STATUS_ALL) {
			args = new String[]{_user_id};
		} else {
			query += " AND status = ?";
			args = new String[]{_user_id, Integer.toString(status)};
		}
		return _db.queryContentValues(query, args);
	}

	/**
	 * upload_id is written only when non-null, so a null keeps the row's earlier upload id.
	 */
	public void setStoreUploadsUploaded(int id, String upload_id) {
		ContentValues cv = new ContentValues();
		if (upload_id != null) {
			cv.put("upload_id", upload_id);
		}
		cv.put("status", SStoreUpload.STATUS_UPLOADED);
		_db.update("m_store_uploads", cv, "id", String.valueOf(id));
	}

	/**
	 * Rows are matched by upload_id, so only rows already marked through setStoreUploadsUploaded()
	 * with that id change. A null message clears the stored message.
	 */
	public void updateStoreUploadStatus(String uploadid, int status, String message) {
		Log.d("LAMI", "Update status " + uploadid + " " + status + "  " + message);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		if (message == null) {
			cv.putNull("status_message");
		} else  {
			cv.put("status_message", message);
		}
		_db.update("m_store_uploads", cv, "upload_id", uploadid);
		_db.printTable("m_store_uploads");
	}
}

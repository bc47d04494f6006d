/*
 * Roots every file operation at one directory and adds JSON loading and an in-memory object cache
 * on top. Workspace files are read with commons-io and parsed with org.json, while asset files are
 * read through the AssetManager, which setAssets must supply before any asset call. Parsed objects
 * are cached by relative path, and asset entries get an "assets:" prefix so the two kinds of key
 * never clash. writeObject drops a path's cache entry, so the next getter call reads the file from
 * disk again. The load methods log errors and return null, whereas the lower-level read methods
 * throw.
 */
package com.jalledor.lami.components.data.workspace;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workspace {
	
	public static final String OBJECTS_DIR = "objects";
	public static final String TEMP_DIR = "temp";
	
	public File _root_dir;
	/**
	 * Cleared together with the object cache by clearCaches.
	 */
	public Map<String, String> _refs_cache = new HashMap<String, String>();
	/**
	 * Values are JSONObject or JSONArray, and the getters cast them, so caching an array and an
	 * object under one key makes the wrong getter throw ClassCastException.
	 */
	public Map<String, Object> _objects_cache = new HashMap<String, Object>();
	
	protected AssetManager _assets;
	
	public Workspace(File root_dir) {
		_root_dir = root_dir;
	}
	
	public void setAssets(AssetManager assets) { _assets = assets; }
	
	/**
	 * Returns null both for a missing key and for an explicit JSON null; for {"a":null}, "a" gives
	 * null.
	 */
	public static String _getJsonString(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}
	
	/**
	 * A null value is written as JSONObject.NULL, so the key is kept and _getJsonString reads it
	 * back as null.
	 */
	public static void _writeJsonString(JSONObject json, String key, String val) throws JSONException {
		if(val != null) json.put(key, val);
		else json.put(key, JSONObject.NULL);
	}
	
	/**
	 * The root is made with a single-level mkdir, so its parent must already exist; any
	 * IOException from the subdirectory steps is only logged.
	 */
	public void init() {
		Log.d("Init workspace at {}", _root_dir.getAbsolutePath());
		try {
			if(!_root_dir.exists()) {
				_root_dir.mkdir();
			}
			mkdir(OBJECTS_DIR);
			mkdir(TEMP_DIR);
		} catch (IOException e) {
			Log.e("LAMI", "Failed to init workspace");
		}
	}
	
	public File getRootDir() {
		return _root_dir;
	}
	
	public File getPath(String name) {
		return new File(_root_dir, name);
	}
	
	public void clearCaches() {
		_refs_cache.clear();
		_objects_cache.clear();
	}
	
	public boolean exists(String fname) {
		return new File(_root_dir, fname).exists();
	}

	/**
	 * Read or parse errors are logged and turn into null; only a non-null result is cached when
	 * the cache flag is true.
	 */
	public JSONObject loadJSONObjectAt(String fname, boolean cache) {
		JSONObject json = null;
		if(fname == null) return null;
		try {
			json = readFileToJSONObject(fname);
		} catch (Exception e) {
			Log.e("LAMI", "Failed to read Json Object from " + fname);
		}
		if(cache && json != null) {
			cacheObjectWithPath(fname, json);
		}
		return json;
	}
	
	public JSONArray loadJSONArrayAt(String fname, boolean cache) {
		JSONArray json = null;
		try {
			json = readFileToJSONArray(fname);
		} catch (Exception e) {
			Log.e("LAMI", "Failed to read Json array from " + fname, e);
		}
		if(cache && json != null) {
			cacheObjectWithPath(fname, json);
		}
		return json;
	}
	
	/**
	 * The first successful read is cached until writeObject, removeCachedObject or clearCaches
	 * removes it; a failed read caches nothing, so later calls try again.
	 */
	public JSONObject getJSONObject(String fname) {
		JSONObject json = (JSONObject) getCachedObejctWithPath(fname);
		if(json == null) {
			json = loadJSONObjectAt(fname, true);
		}
		return json;
	}
	
	public JSONArray getJSONArray(String fname) {
		JSONArray json = (JSONArray) getCachedObejctWithPath(fname);
		if(json == null) {
			json = loadJSONArrayAt(fname, true);
		}
		return json;
	}
	
	public Object getCachedObejctWithPath(String fname) {
		return fname == null ? null : _objects_cache.get(fname);
	}
	
	public void cacheObjectWithPath(String fname, Object obj) {
		_objects_cache.put(fname, obj);
	}
	
	public void removeCachedObject(String fname) {
		_objects_cache.remove(fname);
	}
	
	/**
	 * The file is written first and the cache entry dropped afterwards; if writeFile throws, any
	 * stale cached object stays.
	 */
	public void writeObject(String fname, byte[] data) throws Exception {
		writeFile(fname, data);
		// Clean the cache
		if(_objects_cache.containsKey(fname)) _objects_cache.remove(fname);
	}
	
	public void writeObject(String fname, String data) throws Exception {
		writeObject(fname, data.getBytes());
	}
	
	/**
	 * Keeps asset entries apart from workspace paths; "values/city_list.json" is cached as
	 * "assets:values/city_list.json".
	 */
	private final String assetsCacheKey(String fname) { return "assets:" + fname; }
	
	public JSONObject loadAssetsJSONObjectAt(String fname, boolean cache) {
		JSONObject json = null;
		if(fname == null) return null;
		try {
			json = readAssertsFileToJSONObject(fname);
		} catch (Exception e) {
			Log.e("LAMI", "Failed to read Json Object from assets:" + fname);
		}
		if(cache && json != null) {
			cacheObjectWithPath(assetsCacheKey(fname), json);
		}
		return json;
	}
	
	public JSONObject getAssetsJSONObject(String fname) {
		JSONObject json = (JSONObject) getCachedObejctWithPath(assetsCacheKey(fname));
		if(json == null) {
			// Loading is passed cache false, so nothing is put into the cache here, and the cache
			// is only hit if another caller stored the entry.
			json = loadAssetsJSONObjectAt(fname, false);
		}
		return json;
	}
	
	
	public JSONArray loadAssetsJSONArrayAt(String fname, boolean cache) {
		JSONArray json = null;
		if(fname == null) return null;
		try {
			json = readAssertsFileToJSONArray(fname);
		} catch (Exception e) {
			Log.e("LAMI", "Failed to read Json Object from assets:" + fname, e);
		}
		if(cache && json != null) {
			cacheObjectWithPath(assetsCacheKey(fname), json);
		}
		return json;
	}
	
	/**
	 * Like getAssetsJSONObject, it loads with caching off, so every call parses the asset again
	 * unless loadAssetsJSONArrayAt(fname, true) stored it earlier.
	 */
	public JSONArray getAssetsJSONArray(String fname) {
		JSONArray json = (JSONArray) getCachedObejctWithPath(assetsCacheKey(fname));
		if(json == null) {
			json = loadAssetsJSONArrayAt(fname, false);
		}
		return json;
	}
	
		
	private String getFilename(String path) {
		return path.substring(path.lastIndexOf("/"), path.length());
	}

	public void deleteFile(String path) {
		File f = getPath(path);
		if(f != null && f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Creates one level only, and returns the File even when mkdir fails, so callers cannot tell
	 * the difference.
	 */
	public File mkdir(String fname) throws IOException {
		File path = new File(_root_dir, fname);
		if(!path.exists()) path.mkdir();
		return path;
	}
	
	public String readFileToString(String path) throws IOException {
		return readFileToString(path, "UTF-8");
	}
	
	public byte[] readFileToByteArray(String path) throws IOException {
		File f = new File(_root_dir, path);
		// A missing file gives null rather than an exception.
		return f.exists() ? FileUtils.readFileToByteArray(f) : null;
	}
	
	public String readFileToString(String path, String encoding) throws IOException {
		return FileUtils.readFileToString(new File(_root_dir, path), "UTF-8");
	}
	
	/**
	 * commons-io creates missing parent directories and overwrites any existing file.
	 */
	public void writeFile(String path, byte[] data) throws IOException {
		FileUtils.writeByteArrayToFile(new File(_root_dir, path), data);
	}
	
	public JSONObject readFileToJSONObject(String path) throws Exception {
		String str = readFileToString(path);
		return str != null ? new JSONObject(str) : null;
	}
	
	public JSONArray readFileToJSONArray(String path) throws Exception {
		String str = readFileToString(path);
		return str != null ? new JSONArray(str) : null;
	}
	
	/**
	 * An IOException, such as for a missing asset, reaches the caller; the stream is closed in
	 * finally on every path.
	 */
	public String readAssertsFileToString(String path) throws IOException {
		InputStream input = null;
		try{
			input = _assets.open(path);
			if(input != null) {
				return IOUtils.toString(input, "UTF-8");
			} else {
				Log.d("LAMI", "Failed to read assets file at " + path);
			}
		} catch (IOException e) {
			throw e;
		} finally{
			IOUtils.closeQuietly(input);
		}
		return null;
	}

	public JSONObject readAssertsFileToJSONObject(String path) throws Exception {
		String str = readAssertsFileToString(path);
		return str != null ? new JSONObject(str) : null;
	}
	
	public JSONArray readAssertsFileToJSONArray(String path) throws Exception {
		String str = readAssertsFileToString(path);
		return str != null ? new JSONArray(str) : null;
	}
	
	/**
	 * Both paths are relative (the asset path and the workspace root); an existing output file is
	 * overwritten, and both streams are closed quietly even if the copy fails.
	 */
	public void createFileFromAssets(String in, String out) throws IOException {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = _assets.open(in);
			output = new FileOutputStream(new File(_root_dir, out));
			if(input != null && output != null) {
				IOUtils.copy(input, output);
				Log.d("LAMI", "Copy assert file " + in + " to " + out);
			} else {
				Log.e("LAMI", "Failed to read assets file at " + in);
			}
		} catch (IOException e) {
			throw e;
		} finally{
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	}
}

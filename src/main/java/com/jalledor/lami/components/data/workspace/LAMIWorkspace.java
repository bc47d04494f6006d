/*
 * Adds this app's own behaviour on top of the file workspace: it builds selector objects from JSON
 * assets under values/, seeds the objects directory from assets on first run, and manages picture
 * files. Pictures live in the objects directory and take a random UUID name with a .jpg ending,
 * while temporary and downloaded files go in the temp directory. Asset reads need setAssets to
 * have been called first, and the directories are expected to exist after Workspace.init.
 */
package com.jalledor.lami.components.data.workspace;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.jalledor.lami.components.data.struct.ClientSelector;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.TradeSelector;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.shared.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class LAMIWorkspace extends Workspace {
	public static final SimpleDateFormat DATA_FORMAT_FILENAME = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	
	public Gson _gson;

	
	public LAMIWorkspace(File root_dir) {
		super(root_dir);
	}
	
	public void setGson(Gson gson) { _gson = gson; }
	
	
	public TradeSelector getTradeSelector() {
		return new TradeSelector(getAssetsJSONObject("values/trade_criteria.json"));
	}
	
	public SingleSelector getCityList() {
		return new SingleSelector(getAssetsJSONArray("values/city_list.json"));
	}

    /**
     * Any failure in reading the array or in the ClientSelector constructor is logged and turns
     * into null, so callers must check the result; the trade and city getters do not catch like
     * this.
     */
    public ClientSelector getClientSelector() {
        ClientSelector selector = null;

        try {
            selector = new ClientSelector(getAssetsJSONArray("values/client_options.json"));
        } catch (Exception e) {
            Log.e("LAMI", "Failed to read clientselector");
        }

        return selector;
    }
	
	public void upgrade(int oldVersion, int newVersion) {
		
	}

	/**
	 * Copies the "objects" asset folder into the workspace objects directory; an IOException is
	 * only logged, so the caller is never told the seeding failed.
	 */
	public void onFirstRun() {
		try {
			AndroidUtils.copyAssetsFiles(_assets, "objects", getPath(OBJECTS_DIR));
		} catch (IOException e) {
			Log.e("LAMI", "Failed to copy assets files", e);
		}
	}
	
	/**
	 * A random UUID gives a unique name without checking for existing files, for example
	 * "<uuid>.jpg".
	 */
	public String newPictureFileName() {
		return UUID.randomUUID().toString() + ".jpg";
	}
	
	public File getPictureFile(String name) {
		return getPath(OBJECTS_DIR + "/" + name);
	}
	
	/**
	 * Only builds a path in the temp directory with a fresh name; no file is created on disk.
	 */
	public File tempPictureFile() {
		return createTempFile(newPictureFileName());
	}
	
	/*
	 * Copy and compress a image file to workspace, and then delete
	 * src 
	 */
	public String saveNewPicture(Uri src) {
		// The stored picture keeps the source's last path segment as its name; a Uri ending in
		// "temp/abc.jpg" is saved as objects/abc.jpg, and "abc.jpg" is returned for later
		// getPictureFile lookups.
		String fname = src.getLastPathSegment();
		File picture = getPictureFile(fname);
		ImageUtils.compressTo(src, picture);
		// When compression made no file, the source is kept and the caller is told.
		if (!picture.exists()) {
			throw new IllegalStateException("Failed to save picture " + fname);
		}
		File tmp = new File(src.getPath());
		// The result of the delete is ignored.
		tmp.delete();
		return fname;
	}

	/**
	 * A missing picture is ignored without any message, and the result of the delete is not
	 * checked.
	 */
	public void deletePicture(String picname) {
		File pic = getPictureFile(picname);
		if(pic.exists()) {
			Log.d("LAMI", "Delete picture " + picname);
			pic.delete();
		}
	}
	
	/**
	 * Same as createTempFile: it returns a path in the temp directory under the given name and
	 * does not create the file.
	 */
	public File downloadFile(String filename) {
		return createTempFile(filename);
	}
	
	public File createTempFile(String filename) {
		return getPath(TEMP_DIR + "/" + filename);
	}
}

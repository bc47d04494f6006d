/*
 * Holds app-wide settings used by the data layer: data directory, server URLs, local version and a
 * remote version used to check for updates.
 */
package com.jalledor.lami.components.data;

import java.io.File;

public class LAMIProperties {

	public File DATA_DIR;
	public String SERVER_URL;
	public String IMAGE_URL;
	public String workdir;

	public Boolean USE_3D_MAP = false;   //是否使用3d模型

	public boolean DEBUG_LOG = false;
	public int VERSION_CODE = 1;
	public String VERSION_NAME = "0.0.0";

	public int REMOTE_VERSION = -1;
	public String REMOTE_VERSION_NAME = null;

	public String CHANNEL = "site";

	public void setRemoteVersion(int code, String name) {
		REMOTE_VERSION = code;
		REMOTE_VERSION_NAME = name;
	}

	/**
	 * Stays false while REMOTE_VERSION keeps its default of -1.
	 */
	public boolean hasNewVersion() {
		return REMOTE_VERSION > VERSION_CODE;
	}

}

/*
 * Application entry point. On creation it copies the build settings into a new LAMIProperties,
 * picks a data directory and passes both to G for global setup, then starts the push channel. On
 * termination it has G release that shared state.
 */
package com.jalledor.lami;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.data.LAMIProperties;
import com.jalledor.lami.components.external.AliPushHelper;

import java.io.File;

public class LAMIApplication extends MultiDexApplication {

    public LAMIApplication() {
        super();
    }

    public void onCreate() {
        super.onCreate();

        Log.i("LAMI", "LAMIApplication created");

        LAMIProperties props = new LAMIProperties();

        props.workdir = "work";
        props.SERVER_URL = BuildConfig.SERVER_URL;
        props.IMAGE_URL = BuildConfig.IMAGE_URL;
        props.USE_3D_MAP = BuildConfig.USE_3D_MAP;
        props.DEBUG_LOG = BuildConfig.DEBUG_LOG;
        props.VERSION_CODE = BuildConfig.VERSION_CODE;
        props.VERSION_NAME = BuildConfig.VERSION_NAME;
        props.CHANNEL = BuildConfig.CHANNEL;
        // Without external storage the app's own files dir holds the data.
        File external = getExternalFilesDir(null);
        props.DATA_DIR = external != null ? external : getFilesDir();

        // Every props field must be set before this call, because G writes its log file under
        // DATA_DIR and builds its shared data from props.
        G.onAppCreate(this, props);
        AliPushHelper.initCloudChannel(this);
    }

    public void onTerminate() {
        super.onTerminate();
        Log.i("LAMI", "OnTerminate");
        G.onAppTerminate(this);
    }
}

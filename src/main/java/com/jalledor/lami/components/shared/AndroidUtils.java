/*
 * Stateless static helpers for common Android tasks, each working from the Context or Activity
 * passed in. They decode a resource bitmap at reduced colour depth and check and request runtime
 * permissions. They also check the active network, read the OS version, model and secure device
 * ID, and copy assets to storage.
 */
package com.jalledor.lami.components.shared;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AndroidUtils {

    /**
     * Decodes a drawable resource in RGB_565, which halves the memory of large intro images.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 keeps two bytes per pixel and no alpha channel, so transparent areas of the
        // image are lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed even when decoding throws; decodeStream returns null for data
            // it cannot decode.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Returns the permissions not granted yet, or null when all are granted.
     */
    public static String[] ungrantedPermissions(Activity activity, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        // Null instead of an empty array lets a caller test for nothing-to-request with a single
        // null check.
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected and of the given ConnectivityManager type.
     */
    public static boolean isNetworkAvailable(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both give null, which both isNetworkAvailable
        // overloads treat as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Copies an asset file, or an asset folder with everything under it, to dest.
     */
    public static void copyAssetsFiles(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        // An entry with no children is treated as a file and copied byte for byte; such entries
        // end the recursion below.
        if (children == null || children.length == 0) {
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(dest);
            try {
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        } else {
            // Creates dest and any missing parent folders before the children are copied into it.
            dest.mkdirs();
            for (String child : children) {
                // Asset paths use '/' as separator, so child paths are joined with it, while dest
                // follows the File hierarchy.
                copyAssetsFiles(assets, path + "/" + child, new File(dest, child));
            }
        }
    }

    public static String deviceID(Context context) {
        // Returns the platform's ANDROID_ID, a hex string from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

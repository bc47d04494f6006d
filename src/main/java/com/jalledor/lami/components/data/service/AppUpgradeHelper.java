/*
 * Downloads an APK from a URL on a background thread and hands it to the system installer.
 * startUpgrade removes any earlier copy at the target path, shows a spinner that can't be
 * cancelled, and starts the download thread. That thread streams the response to disk and posts
 * percentages to the spinner through the activity's UI thread. When it finishes it sends one
 * message with what = 1 to handler, which dismisses the spinner and then either starts the install
 * or shows an alert. _fileDownloaded is written by the download thread and read by the handler.
 */
package com.jalledor.lami.components.data.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.ui.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;

// Helper class for app upgrade
public class AppUpgradeHelper {
    private Activity _activity;
    /**
     * Set by the download thread only after a 200 response, and read by the handler when arg1 is
     * 0.
     */
    private File _fileDownloaded;
    /**
     * Created anew by each startUpgrade call; the download thread changes its details label
     * through runOnUiThread, and the handler dismisses it.
     */
    private KProgressHUD _hud;

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * this helper, so the helper must be created on a thread that has one, normally the main
     * thread; handleMessage then runs there, where dialogs can be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each download sends exactly one message, with what = 1; arg1 0 means success and 1
            // means failure.
            switch (msg.what) {
                case 1:
                    _hud.dismiss();
                    if (msg.arg1 == 0 && _fileDownloaded != null) {
                        installApk(_activity, _fileDownloaded);
                    } else {
                        UI.alert(_activity, "新版本下载失败, 您可以稍后进入\"我的\"界面, 重试安装新版本!", null);
                    }
                    break;
            }
        }
    };

    public AppUpgradeHelper(Activity act) {
        _activity = act;
    }

    /**
     * The URL must contain "/", because getFilename needs one. The earlier copy is deleted first,
     * so a download that fails before writing leaves no old file at that path.
     */
    public void startUpgrade(String url) {
        File local = G.ws().downloadFile(getFilename(url));
        if( local.exists()) {
            local.delete();
        }

        _hud = KProgressHUD.create(_activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("下载更新版本")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.3f);
        _hud.show();

        startDownload(url, local);
    }

    private void startDownload(final String url, final File file) {

        new Thread (new Runnable(){
            @Override
            public void run() {
                URL furl = null;
                InputStream input = null;
                FileOutputStream output = null;
                // The message is obtained before the try block, so every outcome the catch handles
                // still ends in exactly one sendMessage below.
                Message message = handler.obtainMessage();
                message.what = 1;

                try {
                    furl = new URL(url);

                    //Open a connection to that URL.
                    HttpURLConnection ucon = (HttpURLConnection)furl.openConnection();
                    ucon.setRequestMethod("GET");
                    // The 5000 ms limit applies only to setting up the connection.
                    ucon.setConnectTimeout(5000);
                    int rcode = ucon.getResponseCode();

                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // sets arg1 to 1.
                    if (rcode != 200) {
                        // No file
                        message.arg1 = 1;

                        Log.d("LAMI", "No file response code " + rcode);
                    } else {
                        input = ucon.getInputStream();

                        if( input != null ) {
                            // getContentLength returns -1 when the length is unknown, and
                            // onProgressUpdated then shows no percentage.
                            long filesize = ucon.getContentLength();
                            long downloaded = 0;

                            Log.d("LAMI", "File size " + filesize);

                            output = new FileOutputStream(file);
                            byte[] buffer = new byte[1024*4];
                            int n = - 1;
                            // read fills up to 4096 bytes per pass and returns -1 at end of
                            // stream.
                            while( (n = input.read(buffer)) != -1 ) {
                                output.write(buffer, 0, n);

                                onProgressUpdated(downloaded, filesize);

                                downloaded += n;
                            }

                            output.flush();
                        }

                        _fileDownloaded = file;

                        message.arg1 = 0;

                        Log.d("LAMI", "File downloaded ");
                    }

                } catch (Exception e) {
                    // Any exception, such as a malformed URL or an I/O error, marks failure. A
                    // partly written file stays at the path until the next startUpgrade deletes
                    // it.
                    message.arg1 = 1;
                    Log.e("LAMI", "Failed to download file", e);
                } finally {
                    // The outcome is already recorded in message, so errors while closing are
                    // ignored.
                    if( input != null ) {
                        try {
                            input.close();
                        } catch (IOException e) {}
                    }

                    if( output != null ) {
                        try {
                            output.close();
                        } catch (IOException e) {}
                    }
                }

                // Sent from the worker thread; the handler processes it on its own thread.
                handler.sendMessage(message);
            }
        }).start();
    }


    private void installApk(Context context, File file) {
        Log.d("LAMI", "Install APK");
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            Log.d("LAMI", "Uri " + uri);

            // The APK MIME type makes the system route this intent to the package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            _activity.startActivity(intent);

            // The app's own process ends right after the installer is launched, so nothing after
            // installApk in this process runs.
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Exception e) {
            // Failures such as FileProvider rejecting the path or no activity handling the intent
            // end in a toast, not the handler's alert.
            Log.e("LAMI", "Failed to install apk", e);
            UI.toast(context, "抱歉! 自动安装更新包失败, 请前往拉米铺网站或各大应用市场下载安装最新版拉米铺!");
        }
    }

    /**
     * Reads the package name from the archive without installing it, then starts the launch
     * activity of the installed package with that name; it does nothing when the archive can't be
     * parsed.
     */
    private void openApk(File f) {
        Log.d("LAMI", "open APK");
        PackageManager manager = _activity.getPackageManager();

        PackageInfo info = manager.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if(info != null){
            Intent intent = manager.getLaunchIntentForPackage(info.applicationInfo.packageName);
            _activity.startActivity(intent);
        }
    }

    /**
     * Called on worker threads, it hands the label change to the UI thread. The percentage is
     * truncated integer math: 1500 of 4000 gives 150000 / 4000 = 37.
     */
    private void onProgressUpdated(long downloaded, long total) {
        // Without a known length no percentage is shown.
        if (total <= 0) {
            return;
        }
        final long p = (downloaded * 100) / total;
        _activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                _hud.setDetailsLabel(" " +p + "%");
            }

        });
    }


    /**
     * Copies an OkHttp body to the file in 4 KB chunks, reporting the running total after each
     * chunk. It returns true after a full copy and false on any IOException, including one from
     * close. contentLength is -1 when unknown.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    onProgressUpdated(fileSizeDownloaded, fileSize);

                    Log.d("LAMI", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    private String getFilename(String url) {
        return url.substring(url.lastIndexOf("/"), url.length());
    }
}

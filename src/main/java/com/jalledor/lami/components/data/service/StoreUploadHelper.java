/*
 * Uploads locally saved store records whose status is STATUS_CREATED, one at a time, and reports
 * how many succeeded. start checks connectivity and may ask the user first. _doUpload loads the
 * queue and shows a progress HUD. run then works on a worker thread: it zips each record's images,
 * posts them with the record's JSON and marks the record uploaded. list, _total, _uploaded and
 * _cancel are shared between the UI thread and that worker, and every report to the listener is
 * posted to the UI thread.
 */
package com.jalledor.lami.components.data.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.data.workspace.ZipBuilder;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.ui.UI;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class StoreUploadHelper implements Runnable {
    private Activity _activity;
    boolean _cancel;
    boolean _running;
    List<ContentValues> list = null;
    int _total = 0;
    int _uploaded = 0;
    private KProgressHUD _hud;
    CallHelper.CallListener<Integer> _listener;

    public StoreUploadHelper(Activity activity) {
        this._activity = activity;
    }

    /**
     * With no network the user sees an alert, and the listener then gets (0, false). On a network
     * other than Wi-Fi the user chooses: yes uploads, no reports (0, false). On Wi-Fi the upload
     * starts at once. The listener is stored first so every branch can reach it.
     */
    public void start(CallHelper.CallListener<Integer> l) {
        _listener = l;
        if (!AndroidUtils.isNetworkAvailable(_activity)) {
            UI.alert(_activity, "未连接网络,无法上传...", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callListener(0, false);
                }
            });
        } else if (!AndroidUtils.isNetworkAvailable(_activity, ConnectivityManager.TYPE_WIFI)) {
            UI.ask(_activity, "当前网络未连接WIFI, 是否确定上传!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    _doUpload();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callListener(0, false);
                }
            });
        } else {
            _doUpload();
        }
    }

    /**
     * Loads records with STATUS_CREATED; if there are none, reports (0, true) at once without
     * starting a thread.
     */
    public void _doUpload() {
        list = G.user().findStoreUploadsByStatus(SStoreUpload.STATUS_CREATED);
        _total = list.size();
        if (_total > 0) {
            try {
                _hud = KProgressHUD.create(_activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setLabel("上传商铺")
                        .setDimAmount(0.3f);
                _hud.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Reset before the thread starts so a cancel or a count from an earlier run does not
            // carry over.
            _cancel = false;
            _uploaded = 0;
            (new Thread(this)).start();
        } else {
            callListener(0, true);
        }
    }

    public boolean isRunning() {
        return _running;
    }

    public void cancel() {
        _cancel = true;
    }

    public void run() {
        _running = true;
        // _cancel is checked only between records, so a record that is already being sent finishes
        // before the loop stops.
        while (list != null && list.size() > 0 && !_cancel) {
            // Computed before the record is removed. With _total 3, the first pass sees 3 left and
            // shows 1/3; the second pass sees 2 and shows 2/3.
            final int n = _total - list.size() + 1;
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_hud != null) {
                        _hud.setDetailsLabel("上传商铺 " + n + "/" + _total);
                    }
                }
            });

            // Each record leaves the queue once per run. This code changes a status only on
            // success, so a failed record is loaded again by the next _doUpload.
            ContentValues item = list.remove(0);
            int sid = item.getAsInteger("id");
            SStoreUpload data = G.user().findStoreUploadByID(sid);
            Log.d("LAMI", "Upload " + n + " " + sid);
            File zipf = G.ws().createTempFile(G.user().storeUploadFileName());
            boolean success = false;
            try {
                String[] images = data.getAllImages();
                // A record with no images is neither zipped nor sent. Image files that no longer
                // exist are skipped, so a zip can hold fewer files than the record lists.
                if (images.length > 0) {
                    ZipBuilder zip = new ZipBuilder(zipf);
                    try {
                        for (String image : images) {
                            File imgf = G.ws().getPictureFile(image);
                            if (imgf.exists()) {
                                zip.file(imgf);
                            }
                        }
                    } finally {
                        zip.close();
                    }
                    Log.d("LAMI", "Export store upload " + sid + " to file " + zipf.getAbsolutePath());
                    success = true;
                }
            } catch (Exception e) {
                Log.e("LAMI", "Failed to create zip file", e);
            }
            if (success) {
                // The zip goes as part "file" under its own name and the record's JSON as part
                // "jsonStr", filling the two unnamed @Part parameters of uploadStore.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), zipf);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", zipf.getName(), requestFile);
                MultipartBody.Part json = MultipartBody.Part.createFormData("jsonStr", data.jsonData());
                Call<LAMIResponse> call = G.service().uploadStore(json, body);
                try {
                    // execute blocks this worker thread until the server answers or the call
                    // throws.
                    Response<LAMIResponse> resp = call.execute();
                    // Both the HTTP status and the body's own result must succeed before the count
                    // rises and the record is marked with the returned pu_source_id.
                    if (resp.isSuccessful()) {
                        LAMIResponse r = resp.body();
                        if (r != null) {
                            if (r.isSuccessful()) {
                                _uploaded += 1;
                                G.user().setStoreUploadsUploaded(sid, r.pu_source_id);
                                Log.d("LAMI", "Succeeded to upload file " + sid);
                            }
                        }
                    } else {
                        Log.d("LAMI", "Failed to upload succeed " + resp.code());
                    }
                } catch (Exception e) {
                    Log.e("LAMI", "Error in processing response", e);
                }
            }

            // The temporary zip is removed after every record, whether or not the upload worked.
            if (zipf != null && zipf.exists()) {
                zipf.delete();
            }
        }

        if (_listener != null) {
            // The final report always passes true with the number of records that succeeded, even
            // after a cancel. The listener is cleared afterwards, so each run reports once.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (_hud != null) {
                            _hud.dismiss();
                        }
                        _listener.onResponse(_uploaded, true);
                        _listener = null;
                    } catch (RuntimeException e) {
                        Log.d("LAMI", "Error in call listener", e);
                    }
                }
            });
        }
        // Cleared on the worker thread, so isRunning can return false before the posted report has
        // run.
        _running = false;
    }

    private void showProgress(String message) {
        _hud.setDetailsLabel(message);
    }

    /**
     * Used for the early exits. Unlike the final report, it leaves _listener set and swallows any
     * RuntimeException thrown by the callback.
     */
    public void callListener(final int uploaded, final boolean succeed) {
        if (_listener != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _listener.onResponse(uploaded, succeed);
                    } catch (RuntimeException e) {
                    }
                }
            });
        }
    }
}

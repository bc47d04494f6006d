package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Aliyun push's CloudPushService, with no push server: registering gives this install
 * a device id, made once and kept in its preferences, and answers on the main thread.
 */
public class CloudPushService {
    private final SharedPreferences prefs;

    public CloudPushService(Context context) {
        prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
    }

    public void register(Context context, final CommonCallback callback) {
        String id = getDeviceId();
        boolean kept = true;
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            kept = prefs.edit().putString("device_id", id).commit();
        }
        final String answer = kept ? id : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) callback.onSuccess(answer);
            else callback.onFailed("-1", "device id could not be stored");
        });
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }
}

/*
 * Starts the Alibaba cloud push channel and reads the device ID it assigns. initCloudChannel has
 * to run first, because it initializes the factory that getDeviceId also reads from. Registration
 * finishes asynchronously, and its callback only logs the outcome.
 */
package com.jalledor.lami.components.external;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AliPushHelper {
    public static void initCloudChannel(Context context) {

        PushServiceFactory.init(context);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("LAMI", "init cloudchannel success");
                Log.d("LAMI", "deviceid " + getDeviceId());
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d("LAMI", "init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);
            }
        });
    }

    /**
     * Returns null when the factory yields no push service, so callers must allow for a missing
     * ID.
     */
    public static String getDeviceId() {
        CloudPushService ps = PushServiceFactory.getCloudPushService();
        return (ps == null) ? null : ps.getDeviceId();
    }
}

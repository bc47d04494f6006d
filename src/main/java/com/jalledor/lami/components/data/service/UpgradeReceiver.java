/*
 * Whatever broadcast it receives, it looks up its own package's launch intent and starts that
 * activity, bringing the app's entry screen up again.
 */
package com.jalledor.lami.components.data.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpgradeReceiver extends BroadcastReceiver {
    public UpgradeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LAMI", " MyPackageReplaced");
        Log.d("LAMI", " OPEN " + context.getPackageName());
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(i);
    }
}

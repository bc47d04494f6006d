/*
 * Receives push messages from the Alibaba push SDK. The base receiver handles each message first,
 * and then its app ID, title and content are logged.
 */
package com.jalledor.lami.components.external;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

public class LAMIMessageReceiver extends MessageReceiver {
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);
        Log.d("LAMI", "Alimessage " + cPushMessage.getAppId() + " , " + cPushMessage.getTitle() + ", " + cPushMessage.getContent());
    }
}

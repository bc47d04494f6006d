package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

/**
 * Stand-in for Aliyun push's MessageReceiver: a received broadcast's extras "appId", "title" and
 * "content" become a CPushMessage handed to onMessage.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, new CPushMessage(intent.getStringExtra("appId"),
                intent.getStringExtra("title"), intent.getStringExtra("content")));
    }

    /** Does nothing of its own; subclasses act on the message. */
    protected void onMessage(Context context, CPushMessage message) {
    }
}

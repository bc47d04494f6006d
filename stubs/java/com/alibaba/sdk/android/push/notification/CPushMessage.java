package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for Aliyun push's CPushMessage: a received message.
 */
public class CPushMessage {
    private final String appId;
    private final String title;
    private final String content;

    public CPushMessage(String appId, String title, String content) {
        this.appId = appId;
        this.title = title;
        this.content = content;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

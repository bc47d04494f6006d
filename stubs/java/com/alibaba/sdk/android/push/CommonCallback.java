package com.alibaba.sdk.android.push;

/**
 * Stand-in for Aliyun push's CommonCallback: the outcome of a push service call.
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

/*
 * Runs Retrofit calls with an optional progress spinner and reports each result to a listener as a
 * body plus a success flag. start checks connectivity, shows the spinner when given a message, and
 * enqueues the call; on either outcome it dismisses the spinner before notifying the listener.
 * mock returns a helper whose start ignores the call and answers with a fixed value after one
 * second. Each helper reuses one spinner across its calls.
 */
package com.jalledor.lami.components.data.service;

import android.app.Activity;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.ui.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallHelper {
    public Activity _activity;
    public KProgressHUD _hud;
    public boolean _mock = false;
    /**
     * 0 (default) shows the failure toast only when start got a non-null message, 1 always shows
     * it, and 2 never does; setShowErrorMessage picks 1 or 2.
     */
    private int _showErrorMessage = 0;

    public interface CallListener<T> {
        void onResponse(T response, boolean success);
    }

    public CallHelper(Activity activity) {
        this._activity = activity;
    }

    /**
     * The returned helper shares only the activity with this one, not the spinner or the
     * error-message setting.
     */
    public <T> CallHelper mock(final T response) {
        return new CallHelper(_activity){
            @Override
            public void start(Call call, String message, CallListener listener) {
                mock(response, listener);
            }
        };
    }

    public void setShowErrorMessage(boolean on) {
        _showErrorMessage = (on) ? 1: 2;
    }

    /**
     * When offline, the call is never enqueued, and the listener gets null and false
     * synchronously, before start returns.
     */
    public <T> void start(final Call<T> call, final String message, final CallListener<T> listener) {
        if (!AndroidUtils.isNetworkAvailable(_activity)) {
            UI.toast(_activity, "未连接网络, 无法获取最新数据!");

            _callListener(listener, null, false);
        } else {

            if (message != null) {
                showProgress(message);
            }

            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    dismissProgress();

                    // An HTTP error status counts as a failed call.
                    _callListener(listener, response.body(), response.isSuccessful());
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    Log.e("LAMI", "Failed to call remote", t);

                    dismissProgress();

                    // Example: with the default setting and a null message, the failure is only
                    // logged.
                    if ((_showErrorMessage == 0 && message != null ) || _showErrorMessage == 1) {
                        UI.toast(_activity, "网络异常, 请稍后再试!");
                    }

                    _callListener(listener, null, false);
                }
            });
        }
    }

    /**
     * Sleeps one second on a worker thread, then on the UI thread dismisses the spinner and
     * reports the given value as success. An interrupt only shortens the wait.
     */
    public <T> void mock(final T response, final CallListener<T> listener) {
        showProgress("Mock Call");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("LAMI", "DO Mock request");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        _callListener(listener, response, true);
                    }
                });
            }
        }).start();
    }

    /**
     * The spinner is built once with a fixed main label; each call only changes the details text
     * to the given message.
     */
    public void showProgress(String message) {
        if (_hud == null ) {
            _hud = KProgressHUD.create(_activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("请稍候")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.3f);
        }

        _hud.setDetailsLabel(message);
        _hud.show();
    }


    public void dismissProgress() {
        if (_hud != null) {
            _hud.dismiss();
        }
    }


    /**
     * A null listener is skipped. A RuntimeException thrown by the listener is logged and
     * swallowed, so it never reaches Retrofit's callback or the UI runnable.
     */
    public <T> void _callListener(CallListener<T> _listener, T response, boolean success) {
        if (_listener != null) {
            try {
                _listener.onResponse(response, success);
            } catch (RuntimeException e) {
                Log.e("LAMI", "Failed to process response", e);
            }
        }
    }


}

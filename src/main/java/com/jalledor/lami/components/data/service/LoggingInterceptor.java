/*
 * OkHttp interceptor that logs each request's method, URL and headers, passes the request down the
 * chain, then logs the response code, URL and elapsed milliseconds.
 */
package com.jalledor.lami.components.data.service;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Debug logging of each request and its response code and time.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t = System.nanoTime();
        Log.d("LAMI", "Request " + request.method() + " " + request.url() + "\n" + request.headers());
        Response response = chain.proceed(request);
        // Uses the response's own request URL, which can differ from the sent one; integer
        // division gives whole milliseconds, e.g. 2,500,000 ns logs as 2 ms.
        Log.d("LAMI", "Response " + response.code() + " " + response.request().url() + " in "
                + (System.nanoTime() - t) / 1000000 + " ms");
        return response;
    }
}

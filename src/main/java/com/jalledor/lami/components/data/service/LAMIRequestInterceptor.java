/*
 * Adds identifying headers to every outgoing OkHttp request. The agent id goes out as both
 * Authorization and lami-token, along with the app version, and the user id is added once one has
 * been set. The request is rebuilt from the original and passed down the chain, with no other
 * change.
 */
package com.jalledor.lami.components.data.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LAMIRequestInterceptor implements Interceptor {
    private String _agentid;
    private String _version;
    private String _userid;

    public LAMIRequestInterceptor(String agent, String version) {
        this._agentid = agent;
        this._version = version;
    }

    /**
     * Applies to requests intercepted after this call; null stops the lami-user header.
     */
    public void setUserID(String userid) {
        _userid = userid;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder();

        // addHeader appends rather than replaces, so an Authorization header already on the
        // request stays next to this one.
        requestBuilder.addHeader("Authorization", this._agentid);

        requestBuilder.addHeader("lami-version", this._version);

        requestBuilder.addHeader("lami-token", this._agentid);

        if (_userid != null) {
            requestBuilder.addHeader("lami-user", _userid);
        }

        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}

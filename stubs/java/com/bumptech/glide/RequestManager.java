package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for Glide 3's RequestManager: starts a request for an image address.
 */
public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public DrawableTypeRequest<String> load(String url) {
        return new DrawableTypeRequest<String>(context, url);
    }
}

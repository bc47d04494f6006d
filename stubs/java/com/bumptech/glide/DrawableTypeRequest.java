package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for Glide 3's DrawableTypeRequest: the builder as load() hands it out.
 */
public class DrawableTypeRequest<T> extends DrawableRequestBuilder<T> {
    DrawableTypeRequest(Context context, T model) {
        super(context, model);
    }
}

package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Glide 3's DrawableRequestBuilder: loads a http(s) URL (kept in the cache directory)
 * or a file path, plain or file://, into an ImageView off the main thread, scaled as asked, with
 * the error drawable when the image cannot be had. Only the last request of a view is shown.
 */
public class DrawableRequestBuilder<T> {
    /** One thread: Robolectric's native graphics aborts when two threads decode their first images at once. */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "image-load");
        t.setDaemon(true);
        return t;
    });
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final T model;
    private int error;
    private ImageView.ScaleType scale;
    private boolean fade;

    DrawableRequestBuilder(Context context, T model) {
        this.context = context;
        this.model = model;
    }

    public DrawableRequestBuilder<T> error(int resId) {
        error = resId;
        return this;
    }

    /** Loads run in arrival order; the one priority named changes nothing. */
    public DrawableRequestBuilder<T> priority(Priority priority) {
        return this;
    }

    public DrawableRequestBuilder<T> crossFade() {
        fade = true;
        return this;
    }

    /** Downloads are always kept on disk, as ALL asks. */
    public DrawableRequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    /** No smaller preview is drawn first: the image shows once decoded. */
    public DrawableRequestBuilder<T> thumbnail(float sizeMultiplier) {
        return this;
    }

    public DrawableRequestBuilder<T> centerCrop() {
        scale = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public DrawableRequestBuilder<T> fitCenter() {
        scale = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public void into(final ImageView view) {
        final Object request = new Object();
        LATEST.put(view, request);
        if (scale != null) view.setScaleType(scale);
        view.setImageDrawable(null);
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            final Bitmap bmp = decode();
            main.post(() -> {
                if (LATEST.get(view) != request) return;
                LATEST.remove(view);
                if (bmp != null) {
                    view.setImageBitmap(bmp);
                    if (fade) {
                        view.setAlpha(0f);
                        view.animate().alpha(1f).setDuration(300);
                    }
                } else if (error != 0) {
                    view.setImageResource(error);
                }
            });
        });
    }

    private Bitmap decode() {
        String s = String.valueOf(model);
        File f;
        try {
            if (s.startsWith("http://") || s.startsWith("https://")) {
                File dir = new File(context.getCacheDir(), "images");
                f = new File(dir, UUID.nameUUIDFromBytes(s.getBytes("UTF-8")).toString());
                if (!f.exists()) {
                    dir.mkdirs();
                    File tmp = File.createTempFile("load", null, dir);
                    try {
                        FileUtils.copyURLToFile(new URL(s), tmp, 10000, 30000);
                        tmp.renameTo(f);
                    } finally {
                        tmp.delete();
                    }
                }
            } else {
                f = new File(s.startsWith("file://") ? s.substring(7) : s);
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
        return BitmapFactory.decodeFile(f.getPath(), o);
    }
}

package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads images from the assets off the main thread and keeps them. A finished load is shown only
 * while the request's view is still tagged with its file, since a recycled view may be waiting
 * for another one by then.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final AssetManager assets;
    private final Resources resources;
    private final Map<String, BitmapDrawable> cache = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the image if it was read before, else null; it is then read and handed to the
     * request's view
     */
    public synchronized BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = read(assetPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null && assetPath.equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(drawable);
                            request.imageView.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable read(String assetPath) {
        try (InputStream in = assets.open(assetPath)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
            synchronized (this) {
                cache.put(assetPath, drawable);
            }
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

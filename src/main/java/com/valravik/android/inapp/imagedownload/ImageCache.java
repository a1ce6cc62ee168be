package com.valravik.android.inapp.imagedownload;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps downloaded bitmaps in memory, up to an eighth of the app's heap; the least recently used
 * go first.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}

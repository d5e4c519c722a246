/*
 * Shows a picture in a view through a shared memory cache bounded in bytes. A cache hit is set at
 * once; a miss is decoded on a new thread, cached, then posted to the main thread, where the
 * view's tag decides whether the view still wants it.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows a local picture ("file://path") in a view, decoded off the main thread and kept in a
 * memory cache.
 */
public class LMBImageLoader {

    private static LMBImageLoader INSTANCE;

    /**
     * sizeOf makes the limit 16,777,216 bytes of pixels: four 1000×1000 ARGB_8888 bitmaps
     * (4,000,000 bytes each) fit, and a fifth evicts the least recently used.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LMBImageLoader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LMBImageLoader();
        }
        return INSTANCE;
    }

    public void displayImage(final String uri, final ImageView view) {
        // Tagged before the lookup, so a newer request on the same view supersedes a decode still
        // running.
        view.setTag(uri);
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new Thread(() -> {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            cache.put(uri, bitmap);
            mainHandler.post(() -> {
                // the view may have been reused for another picture meanwhile
                if (uri.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        }, "LMBImageLoader").start();
    }
}

/*
 * Keeps decoded thumbnails in a memory cache keyed by the caller's id and fills it from one
 * background thread. getThumbnail answers from the cache at once. On a miss it queues at most one
 * decode per id; the decoder thread stores the result and posts it to every registered listener on
 * the main thread. initialize must run before instance() returns anything but null.
 */
package com.privaria.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import com.privaria.common.util.FileMediaType;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album thumbnails: getThumbnail() returns a cached bitmap or null and then decodes the file in
 * the background; listeners hear onThumbnailCacheDone() on the main thread when it is ready.
 */
public class ThumbnailCacheManager {

    public interface ThumbnailCacheListener {
        void onThumbnailCacheDone(String path, String id, int mimeType, Bitmap bmp);
    }

    private static final int THUMB_SIZE = 320;
    private static ThumbnailCacheManager sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final Set<String> mLoading = new HashSet<String>();
    private final CopyOnWriteArrayList<ThumbnailCacheListener> mListeners =
            new CopyOnWriteArrayList<ThumbnailCacheListener>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            new java.util.concurrent.ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "thumbnail");
                    t.setDaemon(true);
                    return t;
                }
            });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCacheManager() {
        // The cache budget is an eighth of the heap limit, in KB. A 256 MB limit gives 32768 KB,
        // about 109 thumbnails of 320x240 at 4 bytes per pixel (300 KB each).
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in KB so that entries use the same unit as maxKb.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The context is not used; repeated calls keep the first instance.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailCacheManager();
        }
    }

    public static ThumbnailCacheManager instance() {
        return sInstance;
    }

    public void addThumbnailCacheListener(ThumbnailCacheListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeThumbnailCacheListener(ThumbnailCacheListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the cached thumbnail for id, or null after queueing a decode of path; mimeType is
     * handed back unchanged to the listeners.
     */
    public Bitmap getThumbnail(final String path, final String id, final int mimeType) {
        if (path == null || id == null) {
            return null;
        }
        // Lookup is by id only, so a cached id is returned even if path now names another file.
        Bitmap bmp = mCache.get(id);
        if (bmp != null) {
            return bmp;
        }
        synchronized (mLoading) {
            // A decode for this id is already queued or running, so no second one starts; the
            // listeners hear of the result when that decode ends.
            if (!mLoading.add(id)) {
                return null;
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = decode(path);
                synchronized (mLoading) {
                    // Removed before the failure check so that a later call can retry a failed
                    // decode; failures reach no listener.
                    mLoading.remove(id);
                }
                if (result == null) {
                    return;
                }
                mCache.put(id, result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // CopyOnWriteArrayList lets a listener remove itself inside this loop
                        // without breaking the iteration.
                        for (ThumbnailCacheListener l : mListeners) {
                            l.onThumbnailCacheDone(path, id, mimeType, result);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(String path) {
        if (FileMediaType.getMediaType(path) == FileMediaType.TYPE_VIDEO) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample is a power of two, doubled while both halved sides stay at least 320. A
        // 4000x3000 photo gets sample 8 and decodes near 500x375; anything under 640 on a side
        // keeps sample 1.
        while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}

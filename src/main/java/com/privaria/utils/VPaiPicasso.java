package com.privaria.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Two Picasso instances: one for network images (thumbnails, avatars) and one for local files,
 * each with its own memory cache.
 */
public class VPaiPicasso {
    private static Picasso sNetwork;
    private static Picasso sLocal;

    public static synchronized Picasso networkPicasso(Context context) {
        if (sNetwork == null) {
            sNetwork = new Picasso.Builder(context.getApplicationContext())
                    .memoryCache(new LruCache(8 * 1024 * 1024)).build();
        }
        return sNetwork;
    }

    public static synchronized Picasso localPicasso(Context context) {
        if (sLocal == null) {
            sLocal = new Picasso.Builder(context.getApplicationContext())
                    .memoryCache(new LruCache(8 * 1024 * 1024)).build();
        }
        return sLocal;
    }
}

/*
 * Glide module that configures the Glide instance when it is built. It sets ARGB_8888 decoding, a
 * view tag id, a size-limited disk cache in an app cache directory, and memory-cache and
 * bitmap-pool sizes capped by the heap. registerComponents adds nothing.
 */
package com.dalronix.recipes;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

public class GlideConfiguration implements GlideModule {
    private static final String logTag = GlideConfiguration.class.getSimpleName();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // Glide stores its request in a view's tag under this id, so the app's own setTag calls on
        // the same views don't overwrite it.
        ViewTarget.setTagId(R.id.GLIDE_TAG);

        // 500 MB on external storage, 25 MB when only internal cache is available
        int maxCacheSize = 500 * 1024 * 1024;
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache then takes the smaller limit. If both are null, no disk cache is set and the
        // builder keeps its default.
        File externalCache = context.getExternalCacheDir();
        if (externalCache == null) {
            externalCache = context.getCacheDir();
            maxCacheSize = 25 * 1024 * 1024;
        }
        if (externalCache != null) {
            builder.setDiskCache(new DiskLruCacheFactory(externalCache.getAbsolutePath() + "/glide", maxCacheSize));
        }

        MemorySizeCalculator sizeCalculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = sizeCalculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = sizeCalculator.getBitmapPoolSize();

        // Each size is the smaller of Glide's computed value and a share of the heap. For example,
        // a 256 MB heap gives caps of 25.6 MB (a tenth) for the resource cache and 32 MB (an
        // eighth) for the bitmap pool.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int customMemoryCacheSize = (int) (maxMemory / 10);
        int customBitmapPoolSize = (int) (maxMemory / 8);

        builder.setMemoryCache(new LruResourceCache(Math.min(defaultMemoryCacheSize, customMemoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool(Math.min(defaultBitmapPoolSize, customBitmapPoolSize)));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}

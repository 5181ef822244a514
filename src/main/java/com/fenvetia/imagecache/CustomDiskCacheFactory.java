/*
 * Supplies Glide's disk LRU cache with a directory chosen only when the cache asks for it: the
 * app's external cache directory first, the internal cache directory as fallback, with an optional
 * subfolder name appended. The size limit passes straight to the parent factory.
 */
package com.fenvetia.imagecache;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.dodola.rocoo.Hack;

import java.io.File;

public class CustomDiskCacheFactory extends DiskLruCacheFactory {

    public CustomDiskCacheFactory(final Context context, final String diskCacheName, int diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public File getCacheDirectory() {
                // getExternalCacheDir can return null, for example when external storage is
                // unavailable, so the internal directory is tried next. If both are null, null
                // goes back to Glide. A null name uses the base directory itself.
                File cacheDirectory = context.getExternalCacheDir();
            
                if (cacheDirectory == null) {
                    cacheDirectory = context.getCacheDir();
                }
            
                if (cacheDirectory == null) {
                    return null;
                }
            
                if (diskCacheName != null) {
                    return new File(cacheDirectory, diskCacheName);
                }
            
                return cacheDirectory;
            }
        }, diskCacheSize);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}

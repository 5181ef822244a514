/*
 * Configures Glide at startup. applyOptions installs a 100 MB disk cache in an "image_cache"
 * folder and makes requests cache with DiskCacheStrategy.ALL by default. registerComponents
 * replaces the loader that turns a GlideUrl into an InputStream with OkHttpUrlStreamLoader's
 * factory, so network fetches go through it.
 */
package com.fenvetia.imagecache.okhttp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.dodola.rocoo.Hack;
import com.fenvetia.imagecache.CustomDiskCacheFactory;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {
    public OkHttpGlideModule() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        builder.setDiskCache(new CustomDiskCacheFactory(context, "image_cache", 100 * 1024 * 1024));

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        builder.setDefaultRequestOptions(options);
    }
    
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlStreamLoader.Factory());
    }
}

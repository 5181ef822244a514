/*
 * Process-wide singleton that maps resource ids to bitmaps held only through weak references, so
 * an entry yields null once its bitmap has been garbage-collected.
 */
package com.priletor.saas.driver.tool;

import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapCache {
	private static BitmapCache INSTANCE = new BitmapCache();
	private LruCache<Object, WeakReference<Bitmap>> cache = new LruCache<>(1024 * 1024);

	private BitmapCache() {

	}

	static public BitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(int resId) {
		// Returns null both for an id never stored and for a bitmap already collected.
		return cache.get(resId) != null ? cache.get(resId).get() : null;
	}

	public void putBitmap(int resId, Bitmap bitmap) {
		cache.put(resId, new WeakReference<Bitmap>(bitmap));
	}
}

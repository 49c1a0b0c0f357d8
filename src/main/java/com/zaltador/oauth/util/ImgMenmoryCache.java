/*
 * Process-wide bitmap cache keyed by string, created lazily by getInstance without
 * synchronization. Entries live in a WeakHashMap, so one can vanish once its key string is no
 * longer referenced elsewhere.
 */
package com.zaltador.oauth.util;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * 图像内存缓存, 这个缓存适合在列表中使用， 主要是限制了其中的对象的数量不超过基本数量64 每达到一次，就会将内存数据清空一遍
 * 
 */

public class ImgMenmoryCache {
	public static final String TAG = "ImgMenmoryCache";
	private WeakHashMap<String, Bitmap> cache = null;
	public final int MaxObjectSize = 64;
	private static ImgMenmoryCache mmCache = null;
	private static final boolean DEBUG = false;

	private ImgMenmoryCache() {
		cache = new WeakHashMap<String, Bitmap>(MaxObjectSize);
	}

	public static ImgMenmoryCache getInstance() {
		if (mmCache == null) {
			mmCache = new ImgMenmoryCache();
		}
		return mmCache;
	}

	public void insert(String key, Bitmap img) {
		if (!cache.containsKey(key)) {
			// A new key arriving at 64 entries clears the whole cache first; an existing key is
			// never replaced.
			if (cache.size() == MaxObjectSize) {
				removeAll();
			}

			cache.put(key, img);
		}
	}

	public Bitmap get(String key) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		return null;
	}

	public boolean exits(String key) {
		return cache.containsKey(key);
	}
	
	public void removeAll() {
		cache.clear();
	}

}

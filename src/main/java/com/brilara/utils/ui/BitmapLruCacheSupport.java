package com.brilara.utils.ui;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.brilara.utils.interfaces.BitmapCache;

/**
 * LruCache implementation for cache support.
 *
 */
public class BitmapLruCacheSupport extends LruCache<String, Bitmap> implements BitmapCache {

	public BitmapLruCacheSupport(int maxSize) {
		super(maxSize);
	}

	/* (non-Javadoc)
	 * @see androidx.collection.LruCache#sizeOf(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int sizeOf(String key, Bitmap value) {
		long bitmapSize = ImageUtils.getSizeInBytes(value);
		// Size must be integer to be used by LruCache
		return (int) bitmapSize;
	}

}

package com.brilara.utils.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.brilara.utils.interfaces.BitmapCache;

/**
 * LruCache implementation for cache support.
 *
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements BitmapCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/* (non-Javadoc)
	 * @see android.util.LruCache#sizeOf(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int sizeOf(String key, Bitmap value) {
		long bitmapSize = ImageUtils.getSizeInBytes(value);
		// Size must be integer to be used by LruCache
		return (int) bitmapSize;
	}

}

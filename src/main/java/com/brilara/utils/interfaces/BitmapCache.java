/*
 * Declares a string-keyed bitmap cache that stores, fetches, evicts and sizes entries.
 */
package com.brilara.utils.interfaces;

import android.graphics.Bitmap;

public interface BitmapCache {
    int sizeOf(String key, Bitmap bitmap);

    Bitmap put(String key, Bitmap bitmap);

    Bitmap get(String itemId);

    Bitmap remove(String itemId);

}

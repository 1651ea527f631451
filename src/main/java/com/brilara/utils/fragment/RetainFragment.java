/*
 * Looks up or adds a headless platform fragment under a fixed tag and marks it retained, so its
 * public cache field keeps the same object when the activity is recreated. Callers read
 * mRetainedCache, which is null on first creation, and store their cache in it.
 */
package com.brilara.utils.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.brilara.utils.interfaces.BitmapCache;

/**
 * Headless fragment kept across activity recreation, so the bitmap cache it holds survives a
 * rotation.
 */
public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";

    public BitmapCache mRetainedCache;

    /**
     * Returns the fragment already added under its tag, or adds a new one.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commit runs later on the main thread, so a second call made before then still finds
            // no fragment and adds another.
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so its fields, including the cache,
        // are kept.
        setRetainInstance(true);
    }
}

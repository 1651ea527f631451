/*
 * Does the same lookup-or-add of a retained headless fragment as RetainFragment, but on the
 * androidx FragmentManager, for FragmentActivity hosts. Its own tag keeps it apart from the
 * platform fragment.
 */
package com.brilara.utils.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilara.utils.interfaces.BitmapCache;

/**
 * Support version of RetainFragment: headless, kept across activity recreation, so the bitmap
 * cache it holds survives a rotation.
 */
public class RetainSupportFragment extends Fragment {
    private static final String TAG = "RetainSupportFragment";

    /**
     * Null until a caller stores a cache; kept across recreation by the retained instance.
     */
    public BitmapCache mRetainedCache;

    /**
     * Returns the fragment already added under its tag, or adds a new one.
     */
    public static RetainSupportFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainSupportFragment fragment = (RetainSupportFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainSupportFragment();
            // commit runs later on the main thread, so a second call made before then adds a
            // second fragment.
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}

/*
 * Contract for the list activity of the master-detail layout. It receives item selections through
 * Callbacks and tracks whether both panes are shown. It starts detail and list fragments and keeps
 * a string-keyed bitmap memory cache.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

public interface TCGMasterActivity extends TCGMasterDetailActivity, Callbacks {

    boolean isTwoPane();

    void setTwoPane(boolean twoPane);

    void setActivateOnItemClick(boolean activateOnItemClick);

    void setFilterMenuItem(final MenuItem filterMenuItem);

    /**
     * Same signature as TCGDetailActivity.getDetailFragmentImpl, so one activity class can
     * implement both interfaces.
     */
    TCGDetailFragment getDetailFragmentImpl();

    void addBitmapToMemoryCache(final String key, final Bitmap bitmap);

    Bitmap getBitmapFromMemCache(final String key);

    MenuItem getFilterMenuItem();

    void startPreferredListFragment();

    Bitmap removeBitmapFromMemCache(final String key);

    void startDetailFragment(final TCGDetailFragment fragment);

    TCGMasterFragment getMasterFragmentImpl();

    void notifyItemChanged();

    void startPreferredListFragment(final Bundle bundle, String tag);

}

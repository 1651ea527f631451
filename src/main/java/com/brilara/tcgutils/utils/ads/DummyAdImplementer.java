/*
 * Hides the ad view instead of loading any ad; AdImplementer.getInstance falls back to this class
 * when the configured implementer cannot be created.
 */
package com.brilara.tcgutils.utils.ads;

import android.app.Activity;
import android.view.View;

import com.brilara.tcgutils.utils.interfaces.AdImplementer;

public class DummyAdImplementer extends AdImplementer {

    public DummyAdImplementer() {
        super();
    }

    @Override
    public void setupAd(Activity activity, View adView) {
        adView.setVisibility(View.GONE);
    }

}

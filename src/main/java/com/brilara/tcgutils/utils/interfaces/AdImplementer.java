/*
 * Base for ad providers. The public setupAd finds the layout's adView and hides it when ads are
 * not allowed or not enabled. Otherwise it delegates to the subclass's setupAd and hides the view
 * if that call throws. getInstance creates, by reflection, the class named in the
 * adImplementerClassName resource and falls back to DummyAdImplementer on any failure.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.utils.ads.DummyAdImplementer;
import com.brilara.utils.log.UtilsLogger;

public abstract class AdImplementer {

    protected static final String TAG = AdImplementer.class.getName();

    /**
     * Does nothing when the activity is null or its layout has no view with the id adView.
     */
    public void setupAd(Activity activity, boolean adsAllowed , boolean adEnable) {
        if (activity != null) {
            View adView = getAdView(activity);
            if (adView != null) {
                if (!adsAllowed || !adEnable) {
                    adView.setVisibility(View.GONE);
                    return;
                }
                try {
                    setupAd(activity, adView);
                } catch (Exception e) {
                    adView.setVisibility(View.GONE);
                    UtilsLogger.error(TAG, "Error setting Ad: " + e.getMessage(), e);
                }
            }
        }
    }

    protected abstract void setupAd(Activity activity, View adView);

    public static AdImplementer getInstance(Context context) {
        try {
            Class<?> adImplementerClass =
                Class.forName(context.getString(R.string.adImplementerClassName));
            // The named class needs a public no-argument constructor and must extend
            // AdImplementer; otherwise the cast or the lookup throws and the dummy is returned.
            return (AdImplementer) adImplementerClass.getConstructor()
                    .newInstance();
        } catch (Exception e) {
            UtilsLogger.warning(TAG, e);
        }
        return new DummyAdImplementer();
    }

    public static View getAdView(Activity activity) {
        return activity.findViewById(R.id.adView);
    }
}

package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner ad view of Google Mobile Ads, which no registry serves: a view group
 * (as the real one is) that shows a plain light placeholder and loads no ad.
 */
public class AdView extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);

    public AdView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    /**
     * The attributes only reach the frame layout; the real view also reads its ad size and ad unit
     * id from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

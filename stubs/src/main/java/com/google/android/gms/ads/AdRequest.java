package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad request of Google Mobile Ads, which no registry serves: the stand-in ad
 * view loads nothing, so the request keeps nothing of what is added.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * Stand-in for the consent form of the Google consent SDK, which no registry serves. The form is
 * never needed outside the EEA (see {@link ConsentInformation}); loading and showing it do
 * nothing, so no listener callback is made.
 */
public class ConsentForm {

    private ConsentForm() {
    }

    public void load() {
    }

    public void show() {
    }

    public static class Builder {

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm();
        }
    }
}

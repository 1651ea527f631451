package com.google.ads.consent;

/**
 * Stand-in for the consent update callback of the Google consent SDK, which no registry serves.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

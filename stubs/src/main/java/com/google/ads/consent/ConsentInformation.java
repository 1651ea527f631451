package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the consent information of the Google consent SDK, which no registry serves. It
 * answers as the real service does for a device outside the EEA: no consent is needed, and an
 * update reports the status last set (UNKNOWN until one is set or after a reset). The status is
 * kept in memory only.
 */
public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The device id is ignored; the real SDK registers it as a test device, to which its debug
     * geography settings apply.
     */
    public void addTestDevice(String deviceId) {
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    /**
     * Calls the listener back at once with the current status; nothing is asked of a server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds,
            ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(consentStatus);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}

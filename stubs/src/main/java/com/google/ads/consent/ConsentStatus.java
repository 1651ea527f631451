package com.google.ads.consent;

/**
 * Stand-in for the consent status of the Google consent SDK, which no registry serves.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

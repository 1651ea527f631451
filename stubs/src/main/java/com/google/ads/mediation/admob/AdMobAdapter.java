package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter, which no registry serves: only its class is used, as
 * the key of the network extras of an ad request.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}

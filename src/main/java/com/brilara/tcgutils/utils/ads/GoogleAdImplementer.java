/*
 * Shows a banner ad only after the user's ad consent has been resolved through the Consent SDK.
 * setupAd keeps the AdView and asks ConsentInformation for the stored status. Inside the EEA, or
 * when the location is unknown, a personalized or non-personalized status loads the ad at once. An
 * unknown status builds a consent form that shows itself once it has loaded. Closing the form
 * either opens the store page for the ad-free package and finishes the activity, or saves the
 * chosen status and loads the ad. The adView and form fields are shared by the asynchronous
 * callbacks.
 */
package com.brilara.tcgutils.utils.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.utils.BooleanUtils;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.net.MalformedURLException;
import java.net.URL;

public class GoogleAdImplementer extends AdImplementer {

    /**
     * Set only when the given view really is an AdView; setupConsentedAd does nothing while this
     * is null.
     */
    private AdView adView;
    /**
     * Holds the form created for an unknown status; onConsentFormLoaded shows it only when it is
     * non-null.
     */
    private ConsentForm form;

    public GoogleAdImplementer() {
        super();
    }

    @Override
    protected void setupAd(Activity activity, View adView) {
        // Only an AdView can load an ad, so a view of any other type is hidden.
        if (adView instanceof AdView) {
            this.adView = (AdView) adView;
            // If the consent SDK is unavailable, handleGdprConsent returns at once and no ad
            // request is made.
            handleGdprConsent(activity);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void setupConsentedAd(Activity activity, ConsentStatus status) {
        // Callers are asynchronous callbacks that may run after the activity has started
        // finishing, so the request is skipped in that case.
        if (activity != null && !activity.isFinishing() && adView != null) {
            // The emulator and each id in the testDevices array are registered as test devices, so
            // those devices receive test ads.
            AdRequest.Builder adRequestBuilder =
                    new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            String[] testDevices = activity.getResources().getStringArray(R.array.testDevices);
            for (String testDevice : testDevices) {
                adRequestBuilder = adRequestBuilder.addTestDevice(testDevice);
            }
            // For NON_PERSONALIZED the AdMob adapter gets the extra "npa" = "1", which requests
            // non-personalized ads; PERSONALIZED and UNKNOWN send the plain request.
            if (ConsentStatus.NON_PERSONALIZED == status) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder = adRequestBuilder.addNetworkExtrasBundle(
                        AdMobAdapter.class, extras);
            }

            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);
        }
    }

    private void handleGdprConsent(Activity activity) {
        // Returns without touching the view, so the view keeps its current visibility.
        if (!CompatibilityUtils.isConsentSdkAvailable() || activity == null) {
            return;
        }

        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

        if (adView != null) {
            // Attaches the ConsentInformation instance to the view as its tag.
            adView.setTag(consentInformation);
        }
        // The same test device ids are given to the consent SDK as well as to the ad request.
        String[] testDevices = activity.getResources().getStringArray(R.array.testDevices);
        for (String testDevice : testDevices) {
            consentInformation.addTestDevice(testDevice);
        }
        String[] publisherIds = {activity.getString(R.string.adPublisherId)};
        // The listener runs after setupAd has already returned, which is why both callbacks
        // recheck the activity state.
        consentInformation.requestConsentInfoUpdate(publisherIds,
            new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        // A stored choice is recorded as consent provided and loads the ad
                        // directly; only UNKNOWN asks the user.
                        switch (consentStatus) {
                            case PERSONALIZED:
                            case NON_PERSONALIZED:
                                TCGWishlistPreferenceUtils.setConsentProvided(activity, true);
                                setupConsentedAd(activity, consentStatus);
                                UtilsLogger.debug("Consent already given: ",
                                                consentStatus.toString());
                                break;
                            case UNKNOWN:
                            default:
                                // The field is assigned before load() is called, so
                                // onConsentFormLoaded finds it non-null and can show it.
                                form = createConsentForm(activity);
                                form.load();
                        }
                    } else {
                        // Outside the EEA no form is shown; UNKNOWN produces a plain request
                        // without the "npa" extra.
                        setupConsentedAd(activity, ConsentStatus.UNKNOWN);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // On failure no ad is requested and the view is left as it is.
                    UtilsLogger.warning(TAG, "Error retrieving consent info: " +
                                    errorDescription);
                }

            });
    }

    private ConsentForm createConsentForm(final Activity activity) {
        // If the resource string is not a valid URL, a warning is logged and null is passed to the
        // builder.
        URL privacyPolicyUrl = null;
        try {
            privacyPolicyUrl = new URL(activity.getString(R.string.urlPrivacyPolicy));
        } catch (MalformedURLException e) {
            UtilsLogger.warning(TAG, "Error setting Ad: " + e.getMessage(), e);
        }
        // The form offers three choices: personalized ads, non-personalized ads, or an ad-free
        // version.
        return new ConsentForm.Builder(activity, privacyPolicyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form != null && activity != null && !activity.isFinishing()) {
                            form.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Choosing ad-free opens the webstore link for the app_package_pro package
                        // and finishes the activity; no ad is loaded.
                        if (BooleanUtils.isTrue(userPrefersAdFree)) {
                            // Buy or Download ad free
                            URLUtils.openLink(activity,
                                    URLUtils.getLinkWithAnalytics(activity,
                                      URLUtils.getWebstoreLink(activity,
                                          activity.getString(R.string.app_package_pro), true)));
                            TCGActivityUtils.finishActivityAndChild(activity);
                        } else {
                            // The chosen status is saved in the SDK before the ad is requested, so
                            // the next consent update returns it and skips the form.
                            ConsentInformation.getInstance(activity)
                                    .setConsentStatus(consentStatus);
                            setupConsentedAd(activity, consentStatus);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // After a form error no ad is requested.
                        UtilsLogger.warning(TAG, "Error setting Ad: " + errorDescription);
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
    }

}

/*
 * Shows the app's settings screens and tells the calling activity which parts of its display must
 * be refreshed after the user leaves. onCreate copies each relevant stored setting into a snapshot
 * field. onBackPressed compares every snapshot with a fresh read from the same getter, packs the
 * results as boolean extras and sets them as the activity result. Without fragment support, the
 * setting XMLs are stacked on one flat screen; otherwise onBuildHeaders lists headers that open
 * MTGWishlistPreferenceFragment pages. The remaining lifecycle callbacks only forward to
 * TCGActivityUtils.
 */
package com.brilara.mtgwishlist.lib;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.CompatibilityUtils;

import java.util.List;

@TargetApi(11)
public class MTGWishlistPreferenceActivity extends PreferenceActivity {

	/**
	 * Assigned in onCreate before any snapshot is taken. Every private getter dereferences these,
	 * so no getter may run before that point.
	 */
	private Resources res;
	private SharedPreferences sp;

	/**
	 * Snapshot fields are read once in onCreate and never updated afterwards, so each is...Needed
	 * check reports a difference against the values held when the screen opened.
	 */
	private String customCurrency;
	private StoreMode store;

	private boolean loadImages;
	private boolean showLocalizedName;
	private boolean showListAltered;
	private boolean showListExpansion;
	private boolean showListFoil;
	private boolean showListQty;
	private boolean showListRarity;
	private boolean showListSigned;
	private boolean showListValue;
	private boolean showListTotalValue;
	private boolean convertCurrency;

	private boolean isExactSearch;
	private boolean isLocalNameSearch;
	/**
	 * One entry per Language, indexed by ordinal, holding whether that language was enabled when
	 * the screen opened.
	 */
	private boolean[] checkLanguages;
	private boolean consentInfo;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the flat-screen path adds preferences to the activity itself. On the fragment path,
		// headers from onBuildHeaders show the pages instead.
		if (!CompatibilityUtils.isFragmentAvailable()) {
			addPreferencesFromResource(R.xml.preferences_general);
			addPreferencesFromResource(R.xml.preferences_sort);
			addPreferencesFromResource(R.xml.preferences_store);
			addPreferencesFromResource(R.xml.preferences_list);
			addPreferencesFromResource(R.xml.preferences_share);
		}

		// Must come before the snapshot reads below, because every getter uses res and sp.
		res = getResources();
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		customCurrency = getCustomCurrency();
		store = getSelectedStoreMode();

		loadImages = getLoadImagePreferences();
		showLocalizedName = getShowLocalizedName();
		showListAltered = getShowListAltered();
		showListExpansion = getShowListExpansion();
		showListFoil = getShowListFoil();
		showListQty = getShowListQty();
		showListRarity = getShowListRarity();
		showListSigned = getShowListSigned();
		showListValue = getShowListValue();
		showListTotalValue = getShowListTotalValue();
		convertCurrency = getConvertCurrency();

		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(this);
		isLocalNameSearch = TCGWishlistPreferenceUtils.isLocalNameChecked(this);
		consentInfo = TCGWishlistPreferenceUtils.isConsentInfoChecked(this);
		// Sized from Language.values(), so every ordinal used here and in
		// isAutocompleteChangeNeeded has a slot.
		checkLanguages = new boolean[Language.values().length];
		for (Language language : Language.values()) {
			checkLanguages[language.ordinal()] = MTGWishlistPreferenceUtils.isCheckLanguageEnabled(language);
		}

		// findPreference only finds these on the flat screen; on the header path it returns null
		// and the fragment applies the same enabling rules. Total-value options are disabled in
		// free mode.
		Preference pref_footer = findPreference(getString(R.string.key_preference_show_total_value));
		if (pref_footer != null) {
			pref_footer.setEnabled(!MTGWishlist.isFreeMode());
		}
		Preference prefTotalValueSingle = findPreference(getString(R.string.key_preference_show_total_value_single));
		if (prefTotalValueSingle != null) {
			prefTotalValueSingle.setEnabled(!MTGWishlist.isFreeMode());
		}
		Preference pref_immersive = findPreference(getString(R.string.key_preference_immersive_mode));
		if (pref_immersive != null) {
			pref_immersive.setEnabled(CompatibilityUtils.isImmersiveModeAvailable());
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preferences_headers, target);
	}

	@Override
	public void onBackPressed() {

		Intent returnIntent = new Intent();

		// Each flag compares a snapshot with the current stored value. Example: image loading was
		// on at open and is now off, so IMAGE_DELETION_NEEDED is true.
		boolean imageNeeded = isImageDeletionNeeded();
		returnIntent.putExtra("IMAGE_DELETION_NEEDED", imageNeeded);

		boolean convertCurrencyChanged = isConvertCurrencyChangeNeeded();
		returnIntent.putExtra("EXTRA_CHANGE_CURRENCY_NEEDED", convertCurrencyChanged);

		boolean changed = isChangeViewNeeded();
		returnIntent.putExtra("CHANGE_VIEW_NEEDED", changed);

		boolean footerChanged = isFooterChangeNeeded();
		returnIntent.putExtra("EXTRA_CHANGE_FOOTER", footerChanged);

		boolean changeAutocomplete = isAutocompleteChangeNeeded();
		returnIntent.putExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", changeAutocomplete);

		boolean changeConsentInfo = isConsentInfoChangeNeeded();
		returnIntent.putExtra("EXTRA_CHANGE_CONSENT_INFO", changeConsentInfo);

		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive these extras.
		setResult(ConstantsUtils.RESULT_CODE_PREFERENCES, returnIntent);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TCGActivityUtils.onStartActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TCGActivityUtils.onStopActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}

	// PRIVATE

	private boolean isConvertCurrencyChangeNeeded() {
		// True if the conversion toggle, the custom currency text or the store mode differs.
		// Example: only the currency text changes, from its default to another value, so the
		// result is true.
		return convertCurrency != getConvertCurrency() || !getCustomCurrency().equals(customCurrency)
				|| store != getSelectedStoreMode();
	}

	private boolean isFooterChangeNeeded() {
		// The footer also refreshes on any currency or store change, not only when the total-value
		// toggle flips.
		return isConvertCurrencyChangeNeeded() || showListTotalValue != getShowListTotalValue();
	}

	private boolean isAutocompleteChangeNeeded() {
		// The search flags are checked first. The loop then tests each language in ordinal order
		// and breaks on the first difference, so the remaining languages are not read.
		boolean oneChanged = isExactSearch != TCGWishlistPreferenceUtils.isExactSearch(this)
				|| isLocalNameSearch != TCGWishlistPreferenceUtils.isLocalNameChecked(this);
		for (Language language : Language.values()) {
			if (oneChanged) {
				break;
			}
			oneChanged = checkLanguages[language.ordinal()] != MTGWishlistPreferenceUtils.isCheckLanguageEnabled(language);
		}
		return oneChanged;
	}

	private boolean isConsentInfoChangeNeeded() {
		return consentInfo != TCGWishlistPreferenceUtils.isConsentInfoChecked(this);

	}

	private boolean isChangeViewNeeded() {

		// Read once so that the store comparison and the CUSTOM test below use the same value.
		StoreMode selectedStoreMode = getSelectedStoreMode();

		// A view change is reported for an image-loading change, a store change, any list-column
		// toggle, the localized-name toggle, or any currency difference.
		return isImageDeletionNeeded() || store != selectedStoreMode
				|| showLocalizedName != getShowLocalizedName() || showListAltered != getShowListAltered()
				|| showListExpansion != getShowListExpansion() || showListFoil != getShowListFoil()
				|| showListQty != getShowListQty() || showListRarity != getShowListRarity()
				|| showListSigned != getShowListSigned() || showListValue != getShowListValue()
				|| convertCurrency != getConvertCurrency() || isConvertCurrencyChangeNeeded()
				|| ((getConvertCurrency() || selectedStoreMode == StoreMode.CUSTOM) && !getCustomCurrency().equals(
						customCurrency));
	}

	private boolean isImageDeletionNeeded() {
		return loadImages != getLoadImagePreferences();
	}

	// SORTING PREFERENCES

	private String getCustomCurrency() {
		// Falls back to the string resource default when the key has never been stored.
		return sp.getString(getString(R.string.key_preference_custom_currency),
				getString(R.string.default_preference_custom_currency));
	}

	private StoreMode getSelectedStoreMode() {
		// The store is stored as a label string and mapped back to StoreMode, so saved values must
		// match StoreMode labels.
		String store = sp.getString(getString(R.string.key_preference_store_to_sort),
				getString(R.string.default_preference_store_to_sort));
		return StoreMode.getByLabel(store);
	}

	// LIST PREFERENCES

	private boolean getLoadImagePreferences() {
		// Each boolean getter below falls back to its bool resource default when the key is
		// absent.
		return sp.getBoolean(getString(R.string.key_preference_card_load_images),
				res.getBoolean(R.bool.default_preference_card_load_images));
	}

	private boolean getShowLocalizedName() {
		return sp.getBoolean(getString(R.string.key_preference_show_localized_name),
				res.getBoolean(R.bool.default_preference_show_localized_name));
	}

	private boolean getShowListAltered() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_altered),
				res.getBoolean(R.bool.default_preference_show_list_altered));
	}

	private boolean getShowListExpansion() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_expansion),
				res.getBoolean(R.bool.default_preference_show_list_expansion));
	}

	private boolean getShowListFoil() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_foil),
				res.getBoolean(R.bool.default_preference_show_list_foil));
	}

	private boolean getShowListQty() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_qty),
				res.getBoolean(R.bool.default_preference_show_list_qty));
	}

	private boolean getShowListRarity() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_rarity),
				res.getBoolean(R.bool.default_preference_show_list_rarity));
	}

	private boolean getShowListSigned() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_signed),
				res.getBoolean(R.bool.default_preference_show_list_signed));
	}

	private boolean getShowListValue() {
		return sp.getBoolean(getString(R.string.key_preference_show_list_value),
				res.getBoolean(R.bool.default_preference_show_list_value));
	}

	private boolean getConvertCurrency() {
		return sp.getBoolean(getString(R.string.key_preference_convert_all_to_custom_currency),
				res.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
	}

	private boolean getShowListTotalValue() {
		// Read through the shared utility instead of sp, unlike the other list getters.
		return TCGWishlistPreferenceUtils.isTotalValueFooter(this);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only the app's own fragment class may be opened from a header; every other fragment name
		// is rejected.
		return MTGWishlistPreferenceFragment.class.getName().equals(fragmentName);
	}

}

/*
 * Shows the settings screens and, when the user leaves with back, reports which kinds of setting
 * changed. onCreate saves a snapshot of every watched value into fields. The is…Needed methods
 * compare that snapshot with what is stored now, and onBackPressed returns the results to the
 * caller as boolean extras. Without fragment support, every preference XML is loaded into this one
 * screen. Otherwise headers load from preferences_headers, and MTGWishlistPreferenceFragment
 * builds each page.
 */
package com.brilara.mtgwishlist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.CompatibilityUtils;

import java.util.List;

public class MTGWishlistPreferenceActivity extends PreferenceActivity {

	/**
	 * res and sp are set in onCreate; every getter below reads through them, so none may run
	 * earlier.
	 */
	private Resources res;
	private SharedPreferences sp;
	
	/**
	 * The fields from here down are the values as they stood when the screen opened, used as the
	 * baseline for change detection.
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With fragments available, nothing is added here; the pages come from onBuildHeaders
		// instead.
		if (!CompatibilityUtils.isFragmentAvailable()){
			// No fragments: load every preference screen directly
			addPreferencesFromResource(R.xml.preferences_general);
			addPreferencesFromResource(R.xml.preferences_sort);
			addPreferencesFromResource(R.xml.preferences_store);
			addPreferencesFromResource(R.xml.preferences_list);
			addPreferencesFromResource(R.xml.preferences_share);
		}
		
		res = getResources();
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Initialize values
		customCurrency = getCustomCurrency();
		// The store is kept as the resolved StoreMode, not its stored label.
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
		
		// The search flags are read through the shared utility rather than through sp, matching
		// how isAutocompleteChangeNeeded reads them later.
		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(this);
		isLocalNameSearch = TCGWishlistPreferenceUtils.isLocalNameChecked(this);
		
		Preference showTotalValueDetail = findPreference(getString(R.string.key_preference_show_total_value));
		// findPreference returns null when the key is not among the preferences loaded here, as in
		// fragment mode, hence the checks.
		if (showTotalValueDetail != null){
			// Total-value options are locked in the free edition.
			showTotalValueDetail.setEnabled(!MTGWishlist.isFreeMode());
		}
		
		Preference showTotalValueSingle = findPreference(getString(R.string.key_preference_show_total_value_single));
		if (showTotalValueSingle != null){
			showTotalValueSingle.setEnabled(!MTGWishlist.isFreeMode());
		}
		
		Preference prefImmersiveMode = findPreference(getString(R.string.key_preference_immersive_mode));
		if(prefImmersiveMode != null){
			boolean visible = CompatibilityUtils.isImmersiveModeAvailable();
			// The immersive-mode option is only enabled when the device supports it.
			prefImmersiveMode.setEnabled(visible);
		}
		
	};	
	
	@Override
	protected void onDestroy() {
		// The shared teardown runs before super.onDestroy, unlike the other hooks, which call it
		// after super.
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
	protected void onPause(){
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
	    // Only MTGWishlistPreferenceFragment passes by name; on platforms without fragment
	    // validation every name is accepted, and all others go to the default check.
	    if (MTGWishlistPreferenceFragment.class.getName().equals(fragmentName)) {
	        return true;
	    } else if (!CompatibilityUtils.isValidFragmentAvailable()){
	    	// Without fragment validation every fragment is accepted
	    	return true;
	    }
	    
        return super.isValidFragment(fragmentName);
	}	
	
	@Override
	@TargetApi(11)
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		// Used only when fragments are available; each header names the fragment and its resource
		// argument.
		loadHeadersFromResource(R.xml.preferences_headers, target);
    }
	
	@Override
	public void onBackPressed() {
		Intent newIntent = new Intent();
		// Each flag compares the current stored value with the snapshot taken in onCreate.
		newIntent.putExtra("IMAGE_DELETION_NEEDED", isImageDeletionNeeded());
		newIntent.putExtra("EXTRA_CHANGE_CURRENCY_NEEDED", isConvertCurrencyChangeNeeded());
		newIntent.putExtra("CHANGE_VIEW_NEEDED", isChangeViewNeeded());
		newIntent.putExtra("EXTRA_CHANGE_FOOTER", isFooterChangeNeeded());
		newIntent.putExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", isAutocompleteChangeNeeded());

		// The result must be set before super.onBackPressed finishes the activity. The caller has
		// to match the literal result code 23.
		setResult(23, newIntent);
		super.onBackPressed();
	}
	
	/**
	 * True when the convert toggle flipped, the custom currency string changed, or the store
	 * differs; the store comparison is by reference.
	 */
	private boolean isConvertCurrencyChangeNeeded(){
		return convertCurrency != getConvertCurrency() ||
				!getCustomCurrency().equals(customCurrency) ||
				store != getSelectedStoreMode();
	}	
	
	private boolean isFooterChangeNeeded(){
		// The footer also depends on currency, so any currency change implies a footer change.
		return isConvertCurrencyChangeNeeded() || showListTotalValue != getShowListTotalValue();
	}

	private boolean isAutocompleteChangeNeeded(){
		// True when either the exact-search or the local-name search setting flipped.
		return isExactSearch != TCGWishlistPreferenceUtils.isExactSearch(this) ||
				isLocalNameSearch != TCGWishlistPreferenceUtils.isLocalNameChecked(this);
	}
	
	private boolean isChangeViewNeeded(){
		// Read once so that the store comparison and the CUSTOM test use the same value.
		StoreMode storeNow = getSelectedStoreMode();
		
		// Any single difference triggers a redraw, including the image and currency cases; for
		// example, turning only the quantity column from on to off returns true.
		return isImageDeletionNeeded() ||
				store != storeNow || 
				showLocalizedName != getShowLocalizedName() || 
				showListAltered != getShowListAltered() || 
				showListExpansion != getShowListExpansion() || 
				showListFoil != getShowListFoil() || 
				showListQty != getShowListQty() || 
				showListRarity != getShowListRarity() || 
				showListSigned != getShowListSigned() || 
				showListValue != getShowListValue() || 
				convertCurrency != getConvertCurrency() || 
				isConvertCurrencyChangeNeeded() ||
				(getConvertCurrency() || storeNow == StoreMode.CUSTOM) && !getCustomCurrency().equals(customCurrency);
	}

	private boolean isImageDeletionNeeded(){
		// XOR of two booleans is true exactly when load-images was switched, in either direction.
		return loadImages ^ getLoadImagePreferences();
	}
	
	/**
	 * Falls back to the default_preference_custom_currency resource when nothing is stored.
	 */
	private String getCustomCurrency(){
		return sp.getString(
				getString(R.string.key_preference_custom_currency), 
				getString(R.string.default_preference_custom_currency));
	}

	private StoreMode getSelectedStoreMode(){
		// The store is saved as a string label and turned back into a StoreMode on each read.
		return StoreMode.getByLabel(sp.getString(
				getString(R.string.key_preference_store_to_sort), 
				getString(R.string.default_preference_store_to_sort)));
	}
	
	private boolean getLoadImagePreferences(){
		return sp.getBoolean(
				getString(R.string.key_preference_card_load_images), 
				res.getBoolean(R.bool.default_preference_card_load_images));
	}

	private boolean getShowLocalizedName(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_localized_name), 
				res.getBoolean(R.bool.default_preference_show_localized_name));
	}
	
	private boolean getShowListAltered(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_altered), 
				res.getBoolean(R.bool.default_preference_show_list_altered));
	}

	private boolean getShowListExpansion(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_expansion), 
				res.getBoolean(R.bool.default_preference_show_list_expansion));
	}
	
	private boolean getShowListFoil(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_foil), 
				res.getBoolean(R.bool.default_preference_show_list_foil));	
	}

	private boolean getShowListQty(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_qty), 
				res.getBoolean(R.bool.default_preference_show_list_qty));
	}

	private boolean getShowListRarity(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_rarity), 
				res.getBoolean(R.bool.default_preference_show_list_rarity));
	}
	
	private boolean getShowListSigned(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_signed), 
				res.getBoolean(R.bool.default_preference_show_list_signed));	
	}
	
	private boolean getShowListValue(){
		return sp.getBoolean(
				getString(R.string.key_preference_show_list_value), 
				res.getBoolean(R.bool.default_preference_show_list_value));
	}
	
	private boolean getConvertCurrency(){
		return sp.getBoolean(
				getString(R.string.key_preference_convert_all_to_custom_currency), 
				res.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
	}
	
	private boolean getShowListTotalValue(){
		// Read through the shared utility, not sp, so its key and default live there.
		return TCGWishlistPreferenceUtils.isTotalValueFooter(this);
	}
	
}

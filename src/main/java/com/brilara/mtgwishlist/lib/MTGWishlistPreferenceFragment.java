/*
 * Shows one settings page, whose XML is chosen by name through the "resource" argument supplied by
 * the activity's headers. After inflating it, it applies the same enabling rules as the activity's
 * flat screen.
 */
package com.brilara.mtgwishlist.lib;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.brilara.utils.CompatibilityUtils;

@TargetApi(11)
public class MTGWishlistPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name is resolved at runtime among the package's xml resources, so every header
		// argument must match an existing XML file name.
		int preferencesXmlId = getActivity().getResources().getIdentifier(getArguments().getString("resource"), "xml",
				getActivity().getPackageName());
		addPreferencesFromResource(preferencesXmlId);

		// Each page holds only some keys, so every lookup may return null and only the page
		// containing that key is affected.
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

}

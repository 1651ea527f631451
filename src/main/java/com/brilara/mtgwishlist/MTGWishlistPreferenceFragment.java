/*
 * Builds one settings page when fragments are available. The page's XML resource is looked up by
 * the name in the "resource" argument, so the fragment must be created with that argument. It then
 * applies the same rules as MTGWishlistPreferenceActivity: total-value options are disabled in the
 * free edition, and immersive mode is enabled only where supported.
 */
package com.brilara.mtgwishlist;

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

		// getIdentifier resolves the name among this package's xml resources and returns 0 when no
		// such resource exists.
		int res = getActivity().getResources().getIdentifier(
				this.getArguments().getString("resource"),
                "xml", getActivity().getPackageName());
		addPreferencesFromResource(res);
		
		Preference showTotalValueDetail = findPreference(getString(R.string.key_preference_show_total_value));
		if (showTotalValueDetail != null){
			showTotalValueDetail.setEnabled(!MTGWishlist.isFreeMode());
		}
		
		Preference showTotalValueSingle = findPreference(getString(R.string.key_preference_show_total_value_single));
		if (showTotalValueSingle != null){
			showTotalValueSingle.setEnabled(!MTGWishlist.isFreeMode());
		}
		
		Preference prefImmersiveMode = findPreference(getString(R.string.key_preference_immersive_mode));
		if(prefImmersiveMode != null){
			boolean visible = CompatibilityUtils.isImmersiveModeAvailable();
			prefImmersiveMode.setEnabled(visible);
		}
		
	}
	
}

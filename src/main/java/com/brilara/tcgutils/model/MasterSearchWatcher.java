/*
 * Passes every change of the search text to the filter of the master fragment's adapter, which
 * Android filters off the main thread. The adapter is fetched again on each change, so a rebuilt
 * adapter is used without registering the watcher again.
 */
package com.brilara.tcgutils.model;

import android.text.Editable;
import android.text.TextWatcher;

import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;

/**
 * Watches the search box of the master list and filters the shown items by the typed text; an
 * empty text shows every item again.
 */
public class MasterSearchWatcher implements TextWatcher {

	/**
	 * The only state; the watcher holds the fragment for as long as the watcher itself is held.
	 */
	private final TCGMasterFragment fragment;

	public MasterSearchWatcher(TCGMasterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter is null while the list is not yet built; nothing to filter then.
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		if (adapter != null) {
			// Each keystroke sends the whole current text, not just the change.
			adapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing to do
	}
}

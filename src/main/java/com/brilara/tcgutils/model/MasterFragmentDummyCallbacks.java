package com.brilara.tcgutils.model;

import com.brilara.tcgutils.utils.interfaces.Callbacks;

/**
 * A dummy implementation that does nothing. This is only designed to avoid
 * having to check whether the current activity implements the callbacks
 * interface, to avoid peppering the fragment code with unnecessary null code.
 */
public class MasterFragmentDummyCallbacks implements Callbacks {
	
	/**
	 * Called on item selection; intentionally empty so callers need no null check.
	 */
	@Override
	public void onItemSelected(String id, String cardName, String expansionSet) {
		// Do nothing
	}
}

package com.brilara.tcgutils.utils.interfaces;

/**
 * A callback interface that all activities containing this master fragment
 * must implement. This mechanism allows activities to be notified of item
 * selections.
 */
public interface Callbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(String id, String cardName, String expansionSet);

}

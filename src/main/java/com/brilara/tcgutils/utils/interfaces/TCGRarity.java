/*
 * A card rarity with a code, localized text and an ordering.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.content.Context;

public interface TCGRarity {

	int compareTo(final TCGRarity paramT);

	String getRarityCode();

	String getRarityText(final Context context);
}

/*
 * Maps card rarities between one-letter codes, string resource labels and the rarity words used by
 * MKM and DT sources. The parsers return EMPTY for unknown or null input. Ordering follows
 * declaration order, from MYTHIC_RARE down to EMPTY.
 */
package com.brilara.mtgwishlist.model;

import android.content.Context;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.utils.interfaces.TCGRarity;
import com.brilara.utils.interfaces.InternationalizedClass;

public enum Rarity implements TCGRarity, InternationalizedClass {
	MYTHIC_RARE("M", R.string.rarityCodeM), 
	RARE("R", R.string.rarityCodeR), 
	UNCOMMON("U", R.string.rarityCodeU), 
	COMMON("C", R.string.rarityCodeC), 
	EMPTY("", R.string.rarityCodeEMPTY);
	
	private final int rarityStringId;
	private final String rarityCode;
	
	private Rarity(String rarityCode, int rarityStringId) {
		this.rarityCode = rarityCode;
		this.rarityStringId = rarityStringId;
	}
	
	@Override
	public String getRarityCode() {
		return this.rarityCode;
	}

	@Override
	public int getStringId() {
		return this.rarityStringId;
	}

	@Override
	public String getRarityText(Context c) {
		return c.getResources().getString(this.rarityStringId);
	}
	
	@Override
	public String toString() {
		return this.rarityCode;
	}
	
	public static Rarity getRarityFromCode(String code) {
		for (Rarity element : Rarity.values())
		{
			if ( element.rarityCode.equals(code) )
			{
				return element;
			}
		}
		return EMPTY;
	}

	public static Rarity getRarityFromMKMCode(String code) {
		
		// Matching is case-sensitive: "Mythic" gives MYTHIC_RARE but "mythic" gives EMPTY.
		// getRarityFromDTDescription expects the lowercase words instead.
		return "Mythic".equals(code) ? MYTHIC_RARE : "Rare".equals(code) ? RARE : "Uncommon".equals(code) ? UNCOMMON : "Common".equals(code) ? COMMON : EMPTY;
	}
	
	public static Rarity getRarityFromDTDescription(String code) {
		return "mythic".equals(code) ? MYTHIC_RARE : "rare".equals(code) ? RARE : "uncommon".equals(code) ? UNCOMMON : "common".equals(code) ? COMMON : EMPTY;
	}
	
	/**
	 * Rarity arguments use the enum's declaration order, so MYTHIC_RARE sorts before COMMON. Any
	 * other TCGRarity compares as -1.
	 */
	@Override
	public int compareTo(TCGRarity another) {
		if (another instanceof Rarity) {
			return super.compareTo((Rarity) another);
		} else {
			return -1;
		}
	}
}

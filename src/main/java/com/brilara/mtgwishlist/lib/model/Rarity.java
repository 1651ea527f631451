/*
 * Models card rarity and maps the spellings used by different data sources onto it: short codes,
 * capitalized words and lowercase words. EMPTY is returned for anything unrecognized. Ordering
 * follows declaration order, and Android string resources supply the display text.
 */
package com.brilara.mtgwishlist.lib.model;

import android.content.Context;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.utils.interfaces.TCGRarity;
import com.brilara.utils.interfaces.InternationalizedClass;

public enum Rarity implements TCGRarity, InternationalizedClass {

    MYTHIC_RARE("M", R.string.rarityCodeM),
    RARE("R", R.string.rarityCodeR),
    UNCOMMON("U", R.string.rarityCodeU),
    COMMON("C", R.string.rarityCodeC),
    /**
     * Fallback for every lookup below when the input matches no known value.
     */
    EMPTY("", R.string.rarityCodeEMPTY);

    private final String rarityCode;
    private final int rarityStringId;

    private Rarity(String raCCode, int raStringId) {
        this.rarityCode = raCCode;
        this.rarityStringId = raStringId;
    }

    public String getRarityCode() {
        return this.rarityCode;
    }

    public int getStringId() {
        return this.rarityStringId;
    }

    /**
     * Scans constants in declaration order and matches the short code exactly, case-sensitive; "U"
     * gives UNCOMMON, while null or "u" match nothing and give EMPTY.
     */
    public static Rarity getRarityFromCode(String rarityCod) {
        for (Rarity aux : Rarity.values()) {
            if (aux.rarityCode.equals(rarityCod)) {
                return aux;
            }
        }

        return Rarity.EMPTY;
    }

    /**
     * Exact, case-sensitive matching with the literal on the left, so null input yields EMPTY
     * instead of throwing; "mythic" in lowercase also yields EMPTY here.
     */
    public static Rarity getRarityFromMKMCode(String mKMCode) {
        if ("Mythic".equals(mKMCode)) {
            return Rarity.MYTHIC_RARE;
        }

        if ("Rare".equals(mKMCode)) {
            return Rarity.RARE;
        }

        if ("Uncommon".equals(mKMCode)) {
            return Rarity.UNCOMMON;
        }

        if ("Common".equals(mKMCode)) {
            return Rarity.COMMON;
        }

        return Rarity.EMPTY;
    }

    /**
     * Lowercase counterpart of the method above; "Mythic" with a capital yields EMPTY here.
     */
    public static Rarity getRarityFromDTDescription(String rarityDescription) {
        if ("mythic".equals(rarityDescription)) {
            return Rarity.MYTHIC_RARE;
        }

        if ("rare".equals(rarityDescription)) {
            return Rarity.RARE;
        }

        if ("uncommon".equals(rarityDescription)) {
            return Rarity.UNCOMMON;
        }

        if ("common".equals(rarityDescription)) {
            return Rarity.COMMON;
        }

        return Rarity.EMPTY;
    }

    /**
     * Orders by declaration position, so MYTHIC_RARE (0) sorts before COMMON (3). Any other
     * TCGRarity implementation, or null, compares as -1.
     */
    public int compareTo(TCGRarity otherRarity) {
        return otherRarity instanceof Rarity ? super.compareTo((Rarity) otherRarity) : -1;
    }

    /**
     * Returns the short code, so RARE prints as "R"; use name() when the constant's own name is
     * needed.
     */
    public String toString() {
        return this.rarityCode;
    }

    public String getRarityText(Context context) {
        return context.getResources().getString(this.rarityStringId);
    }
}

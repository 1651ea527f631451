/*
 * Extends TCGExpansionSetHolder with per-site descriptions (bb, tcgp, motl), bb category ids for
 * normal and foil cards, and a second set code. Its getters build the set name each external site
 * expects from these fields and the inherited expansionCode, expansionName, nameEnglish and
 * getMkmName(). The constructor starts the strings at "" and the category ids at 0. hasFoil uses
 * the inherited order to decide whether foil naming applies.
 */
package com.brilara.mtgwishlist.lib.model;

import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.utils.TextUtils;

import java.util.Locale;

public class ExpansionSetHolder extends TCGExpansionSetHolder {
    /**
     * Empty-string defaults let methods such as getDeckboxDescription call startsWith and endsWith
     * before any setter runs.
     */
    private String newCode = "";
    private String bbDescription = "";
    private String tcgpDescription = "";
    private String motlName = "";

    private int bbCategoryId;
    private int bbCategoryIdFoil;

    /**
     * A set counts as having foils when its order is at or above this value, or is exactly
     * UNHINGED_ORDER.
     */
    private static int FIRST_FOIL_ORDER = 1022;
    private static final int UNHINGED_ORDER = 31;


    public ExpansionSetHolder() {
        super();
        setNameEnglish("");
        setBbCategoryId(0);
        setBbCategoryIdFoil(0);
    }

    public String getMotlName() {
        return motlName;
    }

    public void setMotlName(String motlName) {
        this.motlName = motlName;
    }

    public String getCardplaceCode() {
        return expansionCode;
    }

    public String getNewCode() {
        return newCode;
    }

    public String getBbDescription() {
        return bbDescription;
    }

    /**
     * Appends " Foil" to the base description, for example "X" becomes "X Foil". With the default
     * empty description it yields " Foil".
     */
    public String getBbFoilDescription() {
        return bbDescription + " Foil";
    }


    public int getBbCategoryId() {
        return bbCategoryId;
    }

    public void setBbCategoryId(int category) {
        bbCategoryId = category;
    }

    public int getBbCategoryIdFoil() {
        return bbCategoryIdFoil;
    }

    public void setBbCategoryIdFoil(int category) {
        bbCategoryIdFoil = category;
    }


    public String getTcgpDescription() {
        return tcgpDescription;
    }

    /**
     * Starts from the tcgp description. Names beginning with "Magic 20" are cut to their first ten
     * characters, so "Magic 2014 Core Set" becomes "Magic 2014". Names ending in "th Edition", or
     * equal to "ravnica" ignoring case, are replaced by getMkmName(). All others pass through
     * unchanged.
     */
    public String getDeckboxDescription() {
        String retStr = getTcgpDescription();
        if (retStr.startsWith("Magic 20")) {
            retStr = retStr.substring(0, 10);
        } else if (retStr.endsWith("th Edition") ||
                retStr.equalsIgnoreCase("ravnica")) {
            retStr = getMkmName();
        }

        return retStr;
    }

    /**
     * The default is the lowercased bb description. The set codes are tested in order,
     * expansionCode (TSB, BD, DM) before newCode (MPR, GTW, PC2, EXP), and the first match wins.
     * Fixed replacements such as "Gift Box: Beatdown" are returned in mixed case, not lowercased.
     */
    public String getChannelFireballLowerDescription() {
        String retStr = bbDescription.toLowerCase(Locale.US);
        if ("TSB".equals(getExpansionCode())) {
            retStr = getTcgpDescription().toLowerCase(Locale.US);
        } else if ("BD".equals(getExpansionCode())) {
            retStr = "Gift Box: Beatdown";
        } else if ("DM".equals(getExpansionCode())) {
            retStr = "Gift Box: Deckmaster";
        } else if ("MPR".equals(newCode)) {
            retStr = newCode;
        } else if ("GTW".equals(newCode)) {
            retStr = "Promo";
        } else if ("PC2".equals(newCode)) {
            retStr = "Planechase Planes";
        } else if ("EXP".equals(newCode)) {
            retStr = "Battle for Zendikar - Expeditions";
        } else {
            // Substitutions run only in the fallback branch, for example "duel decks: elves vs.
            // goblins" becomes "duel decks: elves vs goblins".
            retStr = retStr.replaceAll("three", "3");
            retStr = retStr.replace("promo - judge gift cards", "judge rewards");
            retStr = retStr.replace(" vs. ", " vs ");
        }
        return retStr;
    }



    public void setNewCode(String newCode) {
        this.newCode = newCode;
    }

    public void setBbDescription(String bbDescription) {
        this.bbDescription = bbDescription;
    }

    /**
     * Only the exact codes "A" and "B" pick Alpha and Beta.
     */
    public String getCardSharkName() {
        // Any code other than exactly "A" or "B" returns the inherited nameEnglish unchanged.
        String retVal = nameEnglish;
        if ("A".equals(expansionCode)) {
            retVal = "Limited Edition Alpha";
        } else if ("B".equals(expansionCode)) {
            retVal = "Limited Edition Beta";
        }
        return retVal;
    }

    public void setTcgpDescription(String tcgpDescription) {
        this.tcgpDescription = tcgpDescription;
    }

    @Override
    public String toString() {
        // The TSB set alone gets its tcgp description appended, so its displayed text differs from
        // a plain expansionName.
        if ("TSB".equals(expansionCode)) {
            return expansionName + " - " + tcgpDescription;
        } else {
            return expansionName;
        }
    }

    public boolean hasFoil() {
        return (order >= FIRST_FOIL_ORDER || order == UNHINGED_ORDER);
    }

    /**
     * item must not be null, since isFoil is called on it. A foil item in a set without foils
     * still gets the plain description.
     */
    public String getBbDescription(WishlistItem item) {
        String bb_description;
        if (item.isFoil() && hasFoil()) {
            bb_description = getBbFoilDescription();
        } else {
            bb_description = getBbDescription();
        }

        return bb_description;
    }

    public String getCardKingdomDescription() {
        String bb_description = getBbDescription();
        // An empty bb description falls back to the tcgp one. The "Core 2021" rename then applies
        // to whichever value was chosen.
        if (TextUtils.isEmpty(bb_description)) {
            bb_description = getTcgpDescription();
        }
        if ("Core 2021".equals(bb_description)) {
            bb_description = "Core Set 2021";
        }
        return bb_description;
    }
}

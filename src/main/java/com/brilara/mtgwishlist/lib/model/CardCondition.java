/*
 * Defines the five card conditions, from worst to best, that a card can be in. Each condition
 * holds a string resource id for its on-screen label and the fixed text Deckbox uses for it. The
 * static parsers turn MKM condition names, MKM two-letter codes and Deckbox text back into a
 * constant. Every parser falls back to MINT when the input is empty or not recognised.
 */
package com.brilara.mtgwishlist.lib.model;

import android.content.Context;
import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.utils.interfaces.InternationalizedClass;

public enum CardCondition implements InternationalizedClass {
    POOR(R.string.conditionPoorLabel, "Heavily Played"),
    PLAYED(R.string.conditionPlayedLabel, "Played"),
    EXCELLENT(R.string.conditionExcellentLabel, "Good (Lightly Played)"),
    NEAR_MINT(R.string.conditionNearMintLabel, "Near Mint"),
    MINT(R.string.conditionMintLabel, "Mint");
    private final int stringId;
    private final String deckBoxCondition;

    private CardCondition(int strId, String deckboxCondition) {
        stringId = strId;
        deckBoxCondition = deckboxCondition;
    }

    @Override
    public int getStringId() {
        return stringId;
    }

    /**
     * Reads the label through the application-wide context, so MTGWishlist.getAppContext() must
     * already return a live context when this is called.
     */
    public String getConditionText() {
        Context ctx = MTGWishlist.getAppContext();
        return ctx.getString(stringId);
    }

    public String getDeckBoxCondition() {
        return deckBoxCondition;
    }


    /**
     * Every constant has a case, so the empty default is never returned. EXCELLENT is sent as "GD"
     * rather than "EX". Each code still round-trips through getConditionFromMKMApiValue, for
     * example EXCELLENT gives "GD", which gives EXCELLENT again.
     */
    public String getCardConditionMKMApi() {
        String retStr = "";
        switch (this) {
            case EXCELLENT:
                retStr = "GD";
                break;
            case MINT:
                retStr = "MT";
                break;
            case NEAR_MINT:
                retStr = "NM";
                break;
            case PLAYED:
                retStr = "PL";
                break;
            case POOR:
                retStr = "PO";
                break;
        }

        return retStr;
    }

    /**
     * Matching ignores case. Two names collapse onto one constant each: "Excellent" and "Good"
     * both give EXCELLENT, and "Light Played" and "Played" both give PLAYED. Empty or unknown text
     * such as "Damaged" gives MINT.
     */
    public static CardCondition getConditionFromMKMValue(String value) {
        CardCondition retCond;
        if (TextUtils.isEmpty(value)) {
            retCond = MINT;
        } else if (value.equalsIgnoreCase("Mint")) {
            retCond = MINT;
        } else if (value.equalsIgnoreCase("Near Mint")) {
            retCond = NEAR_MINT;
        } else if (value.equalsIgnoreCase("Excellent")) {
            retCond = EXCELLENT;
        } else if (value.equalsIgnoreCase("Good")) {
            retCond = EXCELLENT;
        } else if (value.equalsIgnoreCase("Light Played")) {
            retCond = PLAYED;
        } else if (value.equalsIgnoreCase("Played")) {
            retCond = PLAYED;
        } else if (value.equalsIgnoreCase("Poor")) {
            retCond = POOR;
        } else {
            retCond = MINT;
        }
        return retCond;
    }

    /**
     * This is the code-based twin of getConditionFromMKMValue. "EX" and "GD" both give EXCELLENT,
     * and "LP" and "PL" both give PLAYED. Empty or unknown codes give MINT.
     */
    public static CardCondition getConditionFromMKMApiValue(String mkmApiValue) {
        CardCondition retCond;
        if (TextUtils.isEmpty(mkmApiValue)) {
            retCond = MINT;
        } else if (mkmApiValue.equalsIgnoreCase("MT")) {
            retCond = MINT;
        } else if (mkmApiValue.equalsIgnoreCase("NM")) {
            retCond = NEAR_MINT;
        } else if (mkmApiValue.equalsIgnoreCase("EX")) {
            retCond = EXCELLENT;
        } else if (mkmApiValue.equalsIgnoreCase("GD")) {
            retCond = EXCELLENT;
        } else if (mkmApiValue.equalsIgnoreCase("LP")) {
            retCond = PLAYED;
        } else if (mkmApiValue.equalsIgnoreCase("PL")) {
            retCond = PLAYED;
        } else if (mkmApiValue.equalsIgnoreCase("PO")) {
            retCond = POOR;
        } else {
            retCond = MINT;
        }
        return retCond;
    }

    /**
     * Uses an exact, case-sensitive comparison against each constant's Deckbox text. "Good
     * (Lightly Played)" gives EXCELLENT, while "near mint" or null match nothing and leave the
     * MINT default.
     */
    public static CardCondition getConditionFromDeckboxValue(String deckboxValue) {
        CardCondition[] values = values();
        CardCondition retCond = MINT;
        for (CardCondition value : values) {
            if (value.getDeckBoxCondition().equals(deckboxValue)) {
                retCond = value;
                break;
            }
        }

        return retCond;
    }
}

/*
 * Maps card conditions between app labels, the deckBoxCondition text and two MKM string forms.
 * Each constant carries a string resource id for its localized label and a fixed Deckbox text. MKM
 * codes are produced by a switch and parsed back by chains of case-insensitive comparisons. Every
 * parse method falls back to MINT when the input matches nothing.
 */
package com.brilara.mtgwishlist.model;

import android.content.Context;
import android.text.TextUtils;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.utils.interfaces.InternationalizedClass;

public enum CardCondition implements InternationalizedClass {
	POOR(R.string.conditionPoorLabel, "Heavily Played"),
	PLAYED(R.string.conditionPlayedLabel, "Played"),
	EXCELLENT(R.string.conditionExcellentLabel, "Good (Lightly Played)"),
	NEAR_MINT(R.string.conditionNearMintLabel, "Near Mint"),
	MINT(R.string.conditionMintLabel, "Mint");

	private final int stringId;
	private final String deckBoxCondition;

	private CardCondition(int id, String deckBoxCondition) {
		this.stringId = id;
		this.deckBoxCondition = deckBoxCondition;
	}

	@Override
	public int getStringId() {
		return this.stringId;
	}

	public String getConditionText() {
		// The label is resolved through the context returned by MTGWishlist.getAppContext(), so
		// this depends on that context being available.
		Context context = MTGWishlist.getAppContext();
		return context.getString(this.stringId);
	}

	public String getDeckBoxCondition() {
		return this.deckBoxCondition;
	}

	/**
	 * The output round-trips through getConditionFromMKMApiValue: for example, EXCELLENT gives
	 * "GD", which parses back to EXCELLENT.
	 */
	public String getCardConditionMKMApi() {
		String condition = "";
		switch (this) {
		case POOR:
			condition = "PO";
			break;
		case PLAYED:
			condition = "PL";
			break;
		case EXCELLENT:
			condition = "GD";
			break;
		case NEAR_MINT:
			condition = "NM";
			break;
		case MINT:
			condition = "MT";
			break;
		default:
			break;
		}
		return condition;
	}

	/**
	 * Matching ignores case, and two inputs fold into each of EXCELLENT and PLAYED: "Light Played"
	 * and "Played" both give PLAYED. Null, empty or unknown text gives MINT.
	 */
	public static CardCondition getConditionFromMKMValue(String mkmCondition) {
		if (TextUtils.isEmpty(mkmCondition))
			return MINT;
		else if (mkmCondition.equalsIgnoreCase("Mint"))
			return MINT;
		else if (mkmCondition.equalsIgnoreCase("Near Mint"))
			return NEAR_MINT;
		else if (mkmCondition.equalsIgnoreCase("Excellent"))
			return EXCELLENT;
		else if (mkmCondition.equalsIgnoreCase("Good"))
			return EXCELLENT;
		else if (mkmCondition.equalsIgnoreCase("Light Played"))
			return PLAYED;
		else if (mkmCondition.equalsIgnoreCase("Played"))
			return PLAYED;
		else if (mkmCondition.equalsIgnoreCase("Poor"))
			return POOR;
		else
			return MINT;
	}

	public static CardCondition getConditionFromMKMApiValue(String mkmCondition) {
		if (TextUtils.isEmpty(mkmCondition))
			return MINT;
		else if (mkmCondition.equalsIgnoreCase("MT"))
			return MINT;
		else if (mkmCondition.equalsIgnoreCase("NM"))
			return NEAR_MINT;
		else if (mkmCondition.equalsIgnoreCase("EX"))
			return EXCELLENT;
		else if (mkmCondition.equalsIgnoreCase("GD"))
			return EXCELLENT;
		else if (mkmCondition.equalsIgnoreCase("LP"))
			return PLAYED;
		else if (mkmCondition.equalsIgnoreCase("PL"))
			return PLAYED;
		else if (mkmCondition.equalsIgnoreCase("PO"))
			return POOR;
		else
			return MINT;
	}

	/**
	 * Unlike the MKM parsers, this comparison is exact and case-sensitive. "Good (Lightly Played)"
	 * yields EXCELLENT, while "near mint" or null falls through to MINT.
	 */
	public static CardCondition getConditionFromDeckboxValue(String deckBox) {
		for (CardCondition type : values()) {
			if (type.getDeckBoxCondition().equals(deckBox)) {
				return type;
			}
		}
		return MINT;
	}

}

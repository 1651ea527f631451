/*
 * Extends the shared expansion-set holder with per-site codes and descriptions, and derives the
 * string each external format expects. Setters store raw values. Getters combine them with the
 * inherited expansionCode, order and names, using if/else chains in which the first matching rule
 * wins. Foil handling depends only on the inherited order through hasFoil, which the per-item
 * description overload consults.
 */
package com.brilara.mtgwishlist.model;

import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;

import java.util.Locale;

public class ExpansionSetHolder extends TCGExpansionSetHolder {
	
	private String newCode = "";
	private String bbDescription = "";
	private int bbCategoryId;
	private int bbCategoryIdFoil;
	private String tcgpDescription = "";
	private String motlName = "";
	private static int FIRST_FOIL_ORDER = 1022;
	private static final int UNHINGED_ORDER = 31;

	/**
	 * Starts with an empty English name and zero category ids, so an unset holder reports empty or
	 * zero values.
	 */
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

	/**
	 * Rules are checked in order, so newCode MPR wins over everything, and a Promo description
	 * beats the code matches. Codes are matched with contains, so expansionCode "DDC" gives "DVD".
	 * If anything inside throws, for example on a null field, the method logs the message and
	 * returns newCode.
	 */
	public String getDTCode() {
		String s;
		try {
			if ("MPR".equals(newCode)) {
				s = "PMPR";
			} else if (bbDescription.contains("Promo")
					&& !expansionCode.equals("FNM")) {
				s = "PR";
			} else if (expansionCode.contains("DPA")) {
				s = "DD";
			} else if (expansionCode.contains("CMD")) {
				s = "COM";
			} else if (expansionCode.contains("MM2")) {
				s = "MMA";
			} else if (expansionCode.contains("DDL")) {
				s = "HVM";
			} else if (expansionCode.contains("DDD")) {
				s = "GVL";
			} else if (expansionCode.contains("DDE")) {
				s = "PVC";
			} else if (expansionCode.contains("DDC")) {
				s = "DVD";
			} else if (expansionCode.contains("DDI")) {
				s = "VVK";
			} else if (expansionCode.contains("DD3")) {
				s = "DDA";
			} else {
				s = newCode;
			}
		} catch (Exception e) {
			s = newCode;
			LoggerMTGWishlist.debug("Error gettingDTCode: " + e.getMessage());
		}
		return s;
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

	public String getBbFoilDescription() {
		return bbDescription + " Foil";
	}

	public int getBbCategoryId() {
		return bbCategoryId;
	}

	public void setBbCategoryId(int bbCategoryId) {
		this.bbCategoryId = bbCategoryId;
	}

	public int getBbCategoryIdFoil() {
		return bbCategoryIdFoil;
	}

	public void setBbCategoryIdFoil(int bbCategoryIdFoil) {
		this.bbCategoryIdFoil = bbCategoryIdFoil;
	}

	public String getTcgpDescription() {
		return tcgpDescription;
	}

	public String getDeckboxDescription() {
		String description = getTcgpDescription();

		// For example, "Magic 2014 Core Set" is cut to its first ten characters, "Magic 2014".
		if (description.startsWith("Magic 20")) {
			description = description.substring(0,10);
		} else if (description.endsWith("th Edition") || description.equalsIgnoreCase("ravnica")) {
			description = getMkmName();
		}

		return description;
	}

	/**
	 * Returns the expansion set string for use in Channel Fireball listing purposes
	 * @return The expansion set 
	 */
	public String getChannelFireballLowerDescription() {
		// The default result is the lowercased description. The special-case branches return their
		// strings in the case shown, for example "Gift Box: Beatdown".
		String returnString = bbDescription.toLowerCase(Locale.US);
		
		if ("TSB".equals(getExpansionCode())) {
			returnString = getTcgpDescription().toLowerCase(Locale.US);
		} else if ("BD".equals(getExpansionCode())) {
			returnString = "Gift Box: Beatdown";
		} else if ("DM".equals(getExpansionCode())) {
			returnString = "Gift Box: Deckmaster";
		} else if ("MPR".equals(newCode)) {
			returnString = newCode;
		} else if ("GTW".equals(newCode)) {
			returnString = "Promo";
		} else if ("PC2".equals(newCode)) {
			returnString = "Planechase Planes";
		} else {
			// Example: "Duel Decks: Elves vs. Goblins" becomes "duel decks: elves vs goblins".
			returnString = returnString.replaceAll("three", "3").replace("promo - judge gift cards", "judge rewards").replace(" vs. ", " vs ");
		}
		
		return returnString;
	}

	public void setNewCode(String newCode) {
		this.newCode = newCode;
	}

	public void setBbDescription(String bbDescription) {
		this.bbDescription = bbDescription;
	}

	/**
	 * Returns the name of the expansion set in Cardshark format
	 */
	public String getCardSharkName() {
		// Only the exact codes A and B are reported as Alpha and Beta.
		return "A".equals(expansionCode) ? "Limited Edition Alpha" :
				"B".equals(expansionCode) ? "Limited Edition Beta" :
				nameEnglish;
	}

	public void setTcgpDescription(String tcgpDescription) {
		this.tcgpDescription = tcgpDescription;
	}

	@Override
	public String toString() {
		// Only TSB sets get the tcgp description appended after " - ".
		if ("TSB".equals(expansionCode))
			return expansionName + " - " + tcgpDescription;
		else
			return expansionName;
	}

	/**
	 * Only the inherited order decides this: an order of 1022 or above, or exactly 31, counts as
	 * having foils, while order 500 gives false.
	 */
	public boolean hasFoil() {
		return order >= FIRST_FOIL_ORDER || order == UNHINGED_ORDER;
	}

	/**
	 * A foil item gets the " Foil" suffix only when the set itself has foils. For example,
	 * bbDescription "X" with order 1022 gives "X Foil".
	 */
	public String getBbDescription(WishlistItem wi) {
		if (wi.isFoil() && hasFoil()) 
			return getBbFoilDescription();
		else
			return getBbDescription();
	}
}

/*
 * Contract for a store site: its logo and store code resources, the link for a given card, and a
 * string to match against.
 */
package com.brilara.tcgutils.model;

public interface SiteLink {
	
	abstract public int getDetailLogoResourceId();
	abstract public int getStoreCodeResourceId();
	abstract public int getDetailLogoDrawableId();
	abstract public String getLink(TCGWishlistItem item);
	abstract public String getStringToMatch();
	
}

/*
 * Describes a card expansion with its release date, release flag and owning game id; localization
 * nests when toXml runs.
 */
package com.brilara.tcgutils.mkm.entities;

import java.util.Date;

public class Expansion extends BasePojo {

	public String idExpansion;
	public String enName;
	public String abbreviation;
	public String icon;
	public Date releaseDate;
	public boolean isReleased;
	public String idGame;
	public Localization localization;
	public Links links;
	
}

/*
 * Identifies a language by its id and its names.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * The Class Language.
 */
public class Language extends BasePojo {

	public String idLanguage;
	public String languageName;
	public String langName;

}

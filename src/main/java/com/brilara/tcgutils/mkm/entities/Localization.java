/*
 * Holds a name in one language together with that language's id and name.
 */
package com.brilara.tcgutils.mkm.entities;

import com.brilara.utils.TextUtils;

public class Localization extends BasePojo {

	public String name;
	public String productName;
	public String idLanguage;
	public String languageName;

	/**
	 * Returns productName when TextUtils.isEmpty says it is non-empty; otherwise returns an empty
	 * string.
	 */
	public String getName(){
		String myName = "";
		if(TextUtils.isEmpty(myName) && !TextUtils.isEmpty(productName)){
			myName = productName;
		}
		return myName;
	}
}

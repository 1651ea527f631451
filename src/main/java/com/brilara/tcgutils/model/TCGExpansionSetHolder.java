/*
 * Base model for an expansion set, holding an id, names, a display order, a code and an image
 * name. The getters turn a null name or code into an empty string, and remove spaces from the
 * image name. Sets sort by their order field. Two sets are equal when their ids match or, if the
 * ids differ, when their expansion codes match.
 */
package com.brilara.tcgutils.model;

import com.brilara.utils.TextUtils;

public abstract class TCGExpansionSetHolder implements Comparable<TCGExpansionSetHolder>{

	protected long _id;
	protected String expansionName = "";
	protected int order;
	protected String mkmName = "";
	protected String wizardsImage = "";
	protected String expansionCode = "";
	protected String nameEnglish = "";
	
	public void setId(long id) {
		this._id = id;
	}
	public long getId() {
		return _id;
	}
	public String getExpansionName() {
		return (expansionName==null?"":expansionName);
	}
	public void setExpansionName(String expansionName) {
		this.expansionName = expansionName;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getOrder() {
		return order;
	}
	public String getMkmName() {
		return mkmName;
	}
	public void setMkmName(String mkmName) {
		this.mkmName = mkmName;
	}
	public String getWizardsImage() {
		// Removes every space, so "M 10" becomes "M10"; when TextUtils.isEmpty reports the field
		// empty, returns "".
		return (!TextUtils.isEmpty(wizardsImage)?wizardsImage.replaceAll(" ", ""):"");
	}
	public void setWizardsImage(String wizardsImage) {
		this.wizardsImage = wizardsImage;
	}
	public String getExpansionCode() {
		return (expansionCode==null?"":expansionCode);
	}
	public void setExpansionCode(String expansionCode) {
		this.expansionCode = expansionCode;
	}
	public String getNameEnglish() {
		return nameEnglish;
	}
	public void setNameEnglish(String nameEnglish) {
		this.nameEnglish = nameEnglish;
	}
	
	@Override
	public int hashCode(){
		// Constant, since two holders may be equal by id or by expansion code alone.
		return 0;
	}
	
	@Override
	public int compareTo(TCGExpansionSetHolder another) {
		// A null argument returns this set's own order instead of throwing; for example, order 5
		// compared with null gives 5, a positive result.
		return (another!=null?Integer.valueOf(order).compareTo(another.getOrder()):order);
	}
	
	@Override
	public boolean equals(Object o){
		boolean retorno = false;
		if ( o instanceof TCGExpansionSetHolder ) {
			retorno = true;
			TCGExpansionSetHolder tcgObj = (TCGExpansionSetHolder) o;
			if ( retorno ){
				// Ids are checked first; the code is consulted only when the ids differ.
				if ( tcgObj.getId() == _id ) {
					retorno = true;
				} else {
					// This set's raw code must be non-null and equal the other's getExpansionCode,
					// which reports null as "", so a null code here never matches.
					retorno = (expansionCode!=null && expansionCode.equals(tcgObj.getExpansionCode()) ? true : false);
				}
			}
		}
		
		return retorno;
	}
	
}

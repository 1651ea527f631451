/*
 * Represents one wants-list entry that references a product or a metaproduct by id, and builds the
 * bodies for edit and remove requests. BasePojo.getEditRequestXml and getRemoveRequestXml wrap
 * these bodies after the matching action element, each inside a want element named by getTag.
 */
package com.brilara.tcgutils.mkm.entities;

import com.brilara.utils.TextUtils;

/**
 * The Class Want.
 */
public class Want extends BasePojo {


	public String idWant;

	public String type;

	public String idProduct;

	public String idMetaproduct;

	public String minCondition;

	public String count;

	public String wishPrice;

	public Language language;

	public String isFoil;

	public String isSigned;

	public String isAltered;

	public String isPlayset;

	public String isFirstEd;
	
	/**
	 * True when TextUtils.isEmpty says idProduct is non-empty. isMetaproduct checks idMetaproduct
	 * the same way, so both can be true at once.
	 */
	public boolean isProduct() {
		return !TextUtils.isEmpty(idProduct);
	}
	
	public boolean isMetaproduct() {
		return !TextUtils.isEmpty(idMetaproduct);
	}
	
	
    /**
     * Writes elements in a fixed order: idWant, count, minCondition, wishPrice and idLanguage,
     * then the flags. isFoil and isFirstEd appear only when non-empty, while isSigned, isAltered
     * and isPlayset are always written.
     */
    @Override
    protected String getEditXml() {

        StringBuffer sb = new StringBuffer();

        String tag = getTag();

        sb.append("<");
        sb.append(tag);
        sb.append(">");
        
        sb.append("<idWant>");
        sb.append(idWant);
        sb.append("</idWant>");
        
        sb.append("<count>");
        sb.append(count);
        sb.append("</count>");
        
        sb.append("<minCondition>");
        sb.append(minCondition);
        sb.append("</minCondition>");
        
        sb.append("<wishPrice>");
        sb.append(wishPrice);
        sb.append("</wishPrice>");
        
        // Default language id when none is set
        String idLanguajeValue = "1";
        // A language that is set passes its idLanguage through unchanged; the default applies only
        // when language is null.
        if(language!=null) {
        	idLanguajeValue=language.idLanguage;
        }
        
        sb.append("<idLanguage>");
        sb.append(idLanguajeValue);
        sb.append("</idLanguage>");
        
        if(!TextUtils.isEmpty(isFoil)) {
        	sb.append("<isFoil>");
	        sb.append(isFoil);
	        sb.append("</isFoil>");
        }
        
        sb.append("<isSigned>");
        sb.append(isSigned);
        sb.append("</isSigned>");
        
        sb.append("<isAltered>");
        sb.append(isAltered);
        sb.append("</isAltered>");
        
        sb.append("<isPlayset>");
        sb.append(isPlayset);
        sb.append("</isPlayset>");
        
        if(!TextUtils.isEmpty(isFirstEd)) {
        	sb.append("<isFirstEd>");
	        sb.append(isFirstEd);
	        sb.append("</isFirstEd>");
        }
        
        sb.append("</");        
        sb.append(tag);
        sb.append(">");

        return sb.toString();
    }

    /**
     * Removal needs only the want's id, for example <want><idWant>7</idWant></want>, which
     * getRemoveRequestXml places after <action>remove</action>.
     */
    @Override
    protected String getRemoveXml() {

        StringBuffer sb = new StringBuffer();

        String tag = getTag();
        
        sb.append("<");
        sb.append(tag);
        sb.append(">");
        
        sb.append("<idWant>");
        sb.append(idWant);
        sb.append("</idWant>");
        
        sb.append("</");        
        sb.append(tag);
        sb.append(">");

        return sb.toString();
    }
    
}

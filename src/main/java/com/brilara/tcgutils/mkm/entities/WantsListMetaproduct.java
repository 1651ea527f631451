/*
 * Describes a metaproduct to add to a wants list and builds its creation body, which
 * getCreationRequestXml wraps. The flags default to the text false.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * The Class WantsListMetaproduct.
 */
public class WantsListMetaproduct extends BasePojo {

	public String idMetaproduct;

	public String minCondition;

	public String count;

	public String wishPrice;

	public String idLanguage;

	public String isFoil = "false";

	public String isSigned= "false";

	public String isAltered= "false";

	public String isPlayset= "false";

	public String isFirstEd= "false";

    /**
     * Each field goes in through %s as its text. An empty isFoil, isAltered or isPlayset drops
     * that element entirely; for example, isFoil = "" removes <isFoil></isFoil>. isSigned and
     * isFirstEd stay even when empty.
     */
    @Override
    public String getCreationXml() {
        String inner = String.format("<idMetaproduct>%s</idMetaproduct><count>%s</count>" +
                        "<minCondition>%s</minCondition><wishPrice>%s</wishPrice><idLanguage>%s</idLanguage>" +
                        "<isFoil>%s</isFoil><isSigned>%s</isSigned><isAltered>%s</isAltered>" +
                        "<isPlayset>%s</isPlayset><isFirstEd>%s</isFirstEd>",
                idMetaproduct, count,
                minCondition, wishPrice,
                idLanguage,
                isFoil, isSigned, isAltered, isPlayset, isFirstEd);

        inner = inner.replaceAll("<isFoil></isFoil>", "");
        inner = inner.replaceAll("<isAltered></isAltered>", "");
        inner = inner.replaceAll("<isPlayset></isPlayset>", "");
        return "<" + getTag() + ">" + inner + "</" + getTag() + ">";
    }

    /**
     * This fixed name replaces the class-derived wantsListMetaproduct, so the body is wrapped in
     * <metaproduct>.
     */
    @Override
    public String getTag() {
        return "metaproduct";
    }
	
}

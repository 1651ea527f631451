/*
 * Describes a product to add to a wants list and builds its creation body, which
 * getCreationRequestXml wraps. The flags default to N and idLanguage defaults to empty.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * The Class WantsListProduct.
 */
public class WantsListProduct extends BasePojo {

	public String idProduct;

	public String minCondition;

	public String count;

	public String wishPrice;

	public String idLanguage = "";

	public String isFoil = "N";

	public String isSigned = "N";

	public String isAltered = "N";

	public String isPlayset = "N";

	public String isFirstEd = "N";

    /**
     * Each field goes in through %s as its text. Only empty isFoil, isAltered or isPlayset
     * elements are stripped. The default empty idLanguage therefore stays as
     * <idLanguage></idLanguage>, and so would an empty isSigned or isFirstEd.
     */
    @Override
    public String getCreationXml() {
        String inner = String.format("<idProduct>%s</idProduct><count>%s</count>" +
                        "<minCondition>%s</minCondition><wishPrice>%s</wishPrice><idLanguage>%s</idLanguage>" +
                        "<isFoil>%s</isFoil><isSigned>%s</isSigned>" +
                        "<isAltered>%s</isAltered>" +
                        "<isPlayset>%s</isPlayset>" +
                        "<isFirstEd>%s</isFirstEd>",
                                idProduct, count,
                                minCondition, wishPrice,
                                idLanguage,
                                isFoil, isSigned, isAltered, isPlayset, isFirstEd);

        inner = inner.replaceAll("<isFoil></isFoil>", "");
        inner = inner.replaceAll("<isAltered></isAltered>", "");
        inner = inner.replaceAll("<isPlayset></isPlayset>", "");
        return "<" + getTag() + ">" + inner + "</" + getTag() + ">";
    }

    /**
     * This fixed name replaces the class-derived wantsListProduct, so the body is wrapped in
     * <product>.
     */
    @Override
    public String getTag() {
        return "product";
    }
}

/*
 * Adds card data on top of TCGCardHolder: color, cost, pt, type, artist, card names in ten other
 * languages and a multiverse id. Fields are filled through plain setters and read back through
 * getters. Only getColor and getArtist replace missing values with an empty string.
 * setWishlistItemValues pushes the localized names and multiverse id onto a WishlistItem.
 */
package com.brilara.mtgwishlist.lib.model;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.utils.TextUtils;

public class CardHolder extends TCGCardHolder {
    protected String color;
    protected String cost;
    protected String pt;
    protected String type;
    protected String artist;

    /**
     * One localized name per language, with separate Zh and ZhT slots. Each stays null until its
     * setter runs.
     */
    protected String cardNameKo;
    protected String cardNameDe;
    protected String cardNameEs;
    protected String cardNameFr;
    protected String cardNameIt;
    protected String cardNameJa;
    protected String cardNamePt;
    protected String cardNameRu;
    protected String cardNameZh;
    protected String cardNameZhT;

    /**
     * Stored as text, not as a number, and copied as-is to WishlistItem.
     */
    protected String multiverseId;

    public CardHolder() {
        super();
    }

    /**
     * Returns "" whenever the library TextUtils.isEmpty reports the color as empty, and the stored
     * value otherwise.
     */
    public String getColor() {
        return TextUtils.isEmpty(color) ? "" : color;
    }

    /**
     * Unlike getColor and getArtist, cost, pt and type are returned raw and may be null if never
     * set.
     */
    public String getCost() {
        return cost;
    }

    public String getPt() {
        return pt;
    }

    public String getType() {
        return type;
    }

    /**
     * A null artist becomes "", so callers can concatenate or compare without a null check.
     */
    public String getArtist() {
        return artist == null ? "" : artist;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }




    public String getCardNameDe() {
        return cardNameDe;
    }

    public String getCardNameEs() {
        return cardNameEs;
    }

    public String getCardNameFr() {
        return cardNameFr;
    }

    public String getCardNameIt() {
        return cardNameIt;
    }

    public String getCardNameJa() {
        return cardNameJa;
    }

    public String getCardNamePt() {
        return cardNamePt;
    }

    public String getCardNameKo() {
        return cardNameKo;
    }

    public String getCardNameRu() {
        return cardNameRu;
    }

    public String getCardNameZh() {
        return cardNameZh;
    }

    public String getCardNameZhT() {
        return cardNameZhT;
    }

    public String getMultiverseId() {
        return multiverseId;
    }

    public void setCardNameDe(String name) {
        cardNameDe = name;
    }

    public void setCardNameEs(String name) {
        cardNameEs = name;
    }

    public void setCardNameFr(String name) {
        cardNameFr = name;
    }

    public void setCardNameIt(String name) {
        cardNameIt = name;
    }

    public void setCardNameJa(String name) {
        cardNameJa = name;
    }

    public void setCardNamePt(String name) {
        cardNamePt = name;
    }

    public void setCardNameKo(String name) {
        cardNameKo = name;
    }

    public void setCardNameRu(String name) {
        cardNameRu = name;
    }

    public void setCardNameZh(String name) {
        cardNameZh = name;
    }

    public void setCardNameZhT(String name) {
        cardNameZhT = name;
    }

    public void setMultiverseId(String multiverseId) {
        this.multiverseId = multiverseId;
    }

    /**
     * A null item is ignored. Only the ten localized names and the multiverse id are copied;
     * color, cost, pt, type and artist are not. Existing values on the item are overwritten,
     * including with null when this holder never had them set.
     */
    public void setWishlistItemValues(WishlistItem item) {
        if (item != null) {
            item.setCardNameKo(getCardNameKo());
            item.setCardNameDe(getCardNameDe());
            item.setCardNameEs(getCardNameEs());
            item.setCardNameFr(getCardNameFr());
            item.setCardNameIt(getCardNameIt());
            item.setCardNameJa(getCardNameJa());
            item.setCardNamePt(getCardNamePt());
            item.setCardNameRu(getCardNameRu());
            item.setCardNameZh(getCardNameZh());
            item.setCardNameZhT(getCardNameZhT());
            item.setMultiverseId(getMultiverseId());
        }
    }

}

/*
 * Holds the account details that come back inside an access Response, kept as public strings so
 * that BasePojo's reflective toString and toXml pick up every field.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * The Account information.
 */
public class Account extends BasePojo {

    public String idUser;
    public String isCommercial;
    public String reputation;
    public String sellCount;
    public String riskGroup;
    public String idDisplayLanguage;
    public String BrilaRa;
    public String accountBalance;
    public String unreadMessages;
    public String articlesInShoppingCart;
    public String bankRecharge;
    public String paypalRecharge;
    public String country;
    public String onVacation;
    public String shipsFast;

}

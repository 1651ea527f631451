/*
 * Describes a marketplace user; name and address nest under their own class tags when toXml runs.
 */
package com.brilara.tcgutils.mkm.entities;

public class User extends BasePojo {

    public String userId;
    public String username;
    public String country;
    public String isCommercial;
    public Localization name;
    public Address address;
    public String reputation;
    public String riskGroup;

}

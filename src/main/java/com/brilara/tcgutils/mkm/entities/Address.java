package com.brilara.tcgutils.mkm.entities;

/**
 * The POJO Address.
 */
public class Address extends BasePojo {
}

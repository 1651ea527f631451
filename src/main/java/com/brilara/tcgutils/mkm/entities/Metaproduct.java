/*
 * Holds a metaproduct id, its localization and the list of product entries.
 */
package com.brilara.tcgutils.mkm.entities;

import java.util.List;

public class Metaproduct extends BasePojo {

	public String idMetaproduct;
	public Localization localization;
	public List<String> products;

}

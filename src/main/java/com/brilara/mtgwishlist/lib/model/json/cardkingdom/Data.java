package com.brilara.mtgwishlist.lib.model.json.cardkingdom;

import java.util.Collection;

/**
 * CardKingdom Json file DTO.
 *
 */
public class Data {

    /**
     * Holds the items of the data section; may be null when that section is missing from the
     * parsed file.
     */
    public Collection<DataItem> dataItems;
}

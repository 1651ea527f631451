/*
 * Carries the prices file's created_at value as an unparsed string.
 */
package com.brilara.mtgwishlist.lib.model.json.cardkingdom;

public class Meta {
    public String created_at;
}

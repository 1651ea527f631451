/*
 * Two public string fields with no logic; both stay null until assigned.
 */
package com.brilara.mtgwishlist.lib.model.json;

/**
 * Plain field holder for the set of a search result item.
 */
public class DTSet {
    public String   code;
    public String   name;
}

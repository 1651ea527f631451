/*
 * Plain holder for a name entry: a name, its display name and a count of versions.
 */
package com.brilara.mtgwishlist.lib.model;

public class DTSearchNameEntry {
    public String      name;
    public String      display_name;
    public int         versions;
}

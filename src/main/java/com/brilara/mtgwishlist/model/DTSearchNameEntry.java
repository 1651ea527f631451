/*
 * Plain holder of a name, a display name and a version count in public fields.
 */
package com.brilara.mtgwishlist.model;

public class DTSearchNameEntry {
    public String name;
    public String display_name;
    public int versions;
}

/*
 * Query parameters for a version lookup; the constructor sets game to "mtg" and offset to 0,
 * leaving name, limit and order null.
 */
package com.brilara.mtgwishlist.lib.model.json;

public class DTVersionRequest {
    public String game;
    public String name;
    public int offset;
    public String limit;
    public String order;

    public DTVersionRequest() {
        game = "mtg";
        offset = 0;
    }
}

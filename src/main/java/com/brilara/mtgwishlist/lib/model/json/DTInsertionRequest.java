/*
 * Wraps one DTInsertion with a publish flag that defaults to false.
 */
package com.brilara.mtgwishlist.lib.model.json;

public class DTInsertionRequest {
    public DTInsertion insertion;
    public boolean publish = false;
}

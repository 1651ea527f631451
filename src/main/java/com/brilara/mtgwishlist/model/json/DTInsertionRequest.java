/*
 * Wraps one insertion; publish stays false unless set.
 */
package com.brilara.mtgwishlist.model.json;

public class DTInsertionRequest {
	public DTInsertion insertion;
	public boolean publish = false;
}

/*
 * Search query for card versions; game defaults to "mtg" and offset to 0.
 */
package com.brilara.mtgwishlist.model.json;

public class DTVersionRequest {
	public String game = "mtg";
	public int offset = 0;
	public String name;
	public String limit;
	public String order;
}

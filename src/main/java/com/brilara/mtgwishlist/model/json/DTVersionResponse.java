/*
 * Wraps one page of search results: its from/to range, the total count and the items.
 */
package com.brilara.mtgwishlist.model.json;

import java.util.Collection;

public class DTVersionResponse {
	public DTVersionResult results;

	public static class DTVersionResult {
		public int from;
		public int to;
		public int total;
		public Collection<DTItem> items;
	}
}

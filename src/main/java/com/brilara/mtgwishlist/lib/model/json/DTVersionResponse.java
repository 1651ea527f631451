/*
 * Wraps one DTVersionResult: a total, from and to bounds, and a collection of DTItem.
 */
package com.brilara.mtgwishlist.lib.model.json;

import java.util.Collection;

public class DTVersionResponse {
    public DTVersionResult results;

	public static class DTVersionResult {
		public int total;
        public int from;
        public int to;
        public Collection<DTItem> items;
	}
}

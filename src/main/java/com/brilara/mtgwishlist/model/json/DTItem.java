/*
 * Holds one card entry from a version search result: its set, rarity, availability, average and
 * lowest prices, currency and image links.
 */
package com.brilara.mtgwishlist.model.json;

public class DTItem {
	public String name;
	public String game;
	public DTSet set;
	public String rarity;
	public String serial_number;
	public String hash;
	public int availability;
	public double average_price;
	public double lowest_price;
	public String currency;
	public String image_large;
	public String image_medium;
	public String image_small;
	public String illustrator;
}

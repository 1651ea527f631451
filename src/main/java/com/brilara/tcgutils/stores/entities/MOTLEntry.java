/*
 * Value object for one named entry's price figures: price, stdDev, average, high, low and change
 * as doubles, plus an int raw number. Every field is set once in the constructor and is only read
 * through getters afterwards, so an instance does not change after it is built.
 */
package com.brilara.tcgutils.stores.entities;

public class MOTLEntry
{
	private String name;
	private double price;
	private double stdDev;
	private double average;
	private double high;
	private double low;
	private double change;
	private int rawNumber;
	
	/**
	 * Six doubles follow the name in a fixed order, so swapped arguments still compile; callers
	 * must keep exactly this sequence.
	 */
	public MOTLEntry(String name,double price, double stdDev, double average, double high, double low, double change,
			int rawNumber)
	{
		super();
		this.name = name;
		this.price = price;
		this.stdDev = stdDev;
		this.average = average;
		this.high = high;
		this.low = low;
		this.change = change;
		this.rawNumber = rawNumber;
	}
	public double getPrice()
	{
		return price;
	}
	public double getStdDev()
	{
		return stdDev;
	}
	public double getAverage()
	{
		return average;
	}
	public double getHigh()
	{
		return high;
	}
	public double getLow()
	{
		return low;
	}
	public double getChange()
	{
		return change;
	}
	public int getRawNumber()
	{
		return rawNumber;
	}
	public String getName() {
		return name;
	}
}

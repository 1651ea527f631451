/*
 * Holds link fields that are package-private and has no BasePojo parent, so it has no reflective
 * output.
 */
package com.brilara.tcgutils.mkm.entities;

public class Links {

	String rel;
	String href;
	String method;
}

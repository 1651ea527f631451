/*
 * Requires implementers to supply an int identifier through getStringId.
 */
package com.brilara.utils.interfaces;

public interface InternationalizedClass {
	public int getStringId();
}

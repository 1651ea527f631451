/*
 * Checked exception whose message is either "Null activity" or, with two arguments, names the
 * method first and then the class.
 */
package com.brilara.tcgutils.exception;

public class NullActivityException extends TCGWishlistException {
	private static final long serialVersionUID = 2521644786146181025L;

	public NullActivityException() {
		super("Null activity");
	}

	public NullActivityException(final String className, final String methodName) {
		super("Null activity while invoking method: " + methodName + " of class: " + className);
	}
}

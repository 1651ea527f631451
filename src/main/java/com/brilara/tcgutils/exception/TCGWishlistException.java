/*
 * Checked base for the other exception types here; it can wrap an exception, carry a message, or
 * carry a message with its cause.
 */
package com.brilara.tcgutils.exception;

public class TCGWishlistException extends Exception {
	private static final long serialVersionUID = 6572863893209532575L;

	public TCGWishlistException(Exception e) {
		super(e);
	}

	public TCGWishlistException(String message) {
		super(message);
	}

	public TCGWishlistException(String message, Throwable throwable) {
		super(message, throwable);
	}

}

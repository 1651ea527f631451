/*
 * Checked TCGWishlistException type. The no-argument form uses the message "Empty currency"; the
 * other forms pass their message and cause through unchanged.
 */
package com.brilara.tcgutils.exception;

public class EmptyCurrencyFile extends TCGWishlistException {
	private static final long serialVersionUID = -7381073514678799572L;

	public EmptyCurrencyFile() {
		super("Empty currency");
	}

	public EmptyCurrencyFile(String message) {
		super(message);
	}

	public EmptyCurrencyFile(String message, Throwable throwable) {
		super(message, throwable);
	}

}

/*
 * Checked exception whose message records the uri, selection and selection arguments of an empty
 * cursor; Arrays.toString prints a null array as "null".
 */
package com.brilara.tcgutils.exception;

import java.util.Arrays;

public class EmptyCursorException extends TCGWishlistException {

	private static final long serialVersionUID = -231487753827653182L;

	public EmptyCursorException(final String uri, final String selection, final String[] selectionArgs) {
		super("Empty cursor for: " + uri + " selection: " + selection + " selectionArgs: " + Arrays.toString(selectionArgs));
	}
}

/*
 * Limits typed input to digits and either decimal separator, and asks the keyboard for a decimal
 * number layout.
 */
package com.brilara.utils.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for decimal values that takes both '.' and ',' as the separator, so locales whose
 * decimal separator is not '.' can type it.
 */
public class DecimalKeyListener extends NumberKeyListener {

	/**
	 * There is no minus sign, so only non-negative values can be typed.
	 */
	private static final char[] ACCEPTED_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ','};

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED_CHARS;
	}

	@Override
	public int getInputType() {
		// Numeric class with the decimal flag shows a number pad that has a separator key.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}

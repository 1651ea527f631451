/*
 * Checked exception carrying a message, thrown by the marketplace lookups when a request returns
 * no element.
 */
package com.brilara.tcgutils.mkm.exception;

public class ElementNotFound extends Exception {

    /**
     * This is the serial UID
     */
    private static final long serialVersionUID = 7274387973754518860L;

    public ElementNotFound(String what) {
        super(what);
    }
}

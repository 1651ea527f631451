/*
 * Checked exception with a message and an optional cause, declared by the marketplace and
 * wants-list fetch methods that build request URLs.
 */
package com.brilara.tcgutils.mkm.exception;

public class InvalidURLExcepton extends Exception {

    /**
     * This is the Version UID
     */
    private static final long serialVersionUID = 6585947578256022248L;

    public InvalidURLExcepton(String what) {
        super(what);
    }

    public InvalidURLExcepton(String what, Exception exception) {
        super(what, exception);
    }

}

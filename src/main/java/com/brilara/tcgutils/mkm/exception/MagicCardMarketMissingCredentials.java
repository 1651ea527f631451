/*
 * Checked exception for missing API credentials; it either wraps an IllegalArgumentException as
 * its cause or carries only a message text.
 */
package com.brilara.tcgutils.mkm.exception;

public class MagicCardMarketMissingCredentials extends Exception {

    /**
     * This is the serial UID
     */
    private static final long serialVersionUID = 1L;

    public MagicCardMarketMissingCredentials(IllegalArgumentException cause) {
        super(cause);
    }

    public MagicCardMarketMissingCredentials(String string) {
        super(string);
    }

}

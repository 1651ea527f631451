/*
 * Concrete subclass of the API base that adds no behaviour. Its protected constructor passes both
 * credential strings and the context straight to the base constructor.
 */
package com.brilara.tcgutils.mkm;

import android.content.Context;

import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;

/**
 * Implementation of {@link MagicCardMarketAPI}.
 *
 */
public class MagicCardMarketImpl extends MagicCardMarketAPI {

    protected MagicCardMarketImpl(String user_name, String pwd, Context context) throws MagicCardMarketMissingCredentials {
        super(user_name, pwd, context);
    }
}

/*
 * Volley error that TCGPlayerRequest delivers when a response holds no single card.
 */
package com.brilara.tcgutils.exception;

import com.android.volley.VolleyError;

public class CardNotFoundException extends VolleyError {
    public CardNotFoundException(String url) {
        super();
    }
}

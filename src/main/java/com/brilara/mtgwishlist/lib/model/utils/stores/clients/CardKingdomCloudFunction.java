/*
 * Contract with a single method that returns the retrieved content as a String, implemented by the
 * URL download and Lambda clients.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

public interface CardKingdomCloudFunction {

    String cardKingdomJsonRetrieval();

}

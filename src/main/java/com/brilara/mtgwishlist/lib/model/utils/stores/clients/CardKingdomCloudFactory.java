/*
 * Returns a new CardKingdomGoogleCloudFunctionImpl on every call to getFunctionInstance.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

public class CardKingdomCloudFactory {

	public CardKingdomCloudFunction getFunctionInstance(){
		return new CardKingdomGoogleCloudFunctionImpl();
	}

}

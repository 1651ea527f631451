package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.brilara.mtgwishlist.lib.MTGWishlist;

/**
 * Implements the retrieval contract by invoking a remote AWS Lambda function through a proxy
 * generated from the CardKingdomLambdaFunction interface. The constructor builds Cognito
 * credentials for the given identity pool and region, sets the client timeouts, and keeps a
 * LambdaInvokerFactory in the factory field. Each retrieval call builds a fresh proxy from that
 * factory and calls its cardKingdomJsonRetrievalJS method, so the remote function invoked is the
 * JS variant even though the local method name matches the plain one.
 */
public class CardKingdomLambdaFunctionImpl implements CardKingdomCloudFunction {

	/**
	 * Built once in the constructor and reused by every retrieval call to create proxies.
	 */
	LambdaInvokerFactory factory;
	
	public CardKingdomLambdaFunctionImpl(final String identityPoolId, final String regionName){
		// Create an instance of CognitoCachingCredentialsProvider
		Context context = MTGWishlist.getAppContext();
		// Regions.fromName rejects names it does not know, so a bad regionName fails construction
		// before any network setup.
		Regions region = Regions.fromName(regionName);
		CognitoCachingCredentialsProvider cognitoProvider =  new CognitoCachingCredentialsProvider(
				context, identityPoolId, region);
		
		ClientConfiguration config = new ClientConfiguration();
		// ClientConfiguration timeouts are in milliseconds, so 5010000 ms is 5010 seconds, about
		// 83.5 minutes, for both connecting and reading.
		config.setConnectionTimeout(5010000);
		config.setSocketTimeout(5010000);
		
		// Create LambdaInvokerFactory, to be used to instantiate the Lambda proxy.
		this.factory = LambdaInvokerFactory.builder()
				.context(context)
				.region(region)
				.credentialsProvider(cognitoProvider)
				.clientConfiguration(config)
				.build();
	}
	
	/**
	 * Runs synchronously, so the caller waits for the remote function to finish, up to the socket
	 * timeout set in the constructor.
	 */
	@Override
	public String cardKingdomJsonRetrieval() {
		// Create the Lambda proxy object with a default Json data binder.
		CardKingdomLambdaFunction zipFunction = this.factory.build(CardKingdomLambdaFunction.class);
		// Invokes the JS method of the proxy, not the interface method with the same name as this
		// one.
		return zipFunction.cardKingdomJsonRetrievalJS();
	}

}

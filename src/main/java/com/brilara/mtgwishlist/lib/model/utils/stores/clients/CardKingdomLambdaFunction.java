package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

public interface CardKingdomLambdaFunction {

    /**
     * The Lambda function name is the method name.
     */
    @LambdaFunction
    String cardKingdomJsonRetrieval();

    /**
     * With the annotation's default, the invoked Lambda function takes its name from this method.
     */
    @LambdaFunction
    String cardKingdomJsonRetrievalJS();

}

package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

/**
 * Stand-in for the AWS Lambda invoker factory, which no registry serves. The factory can be set
 * up, but it builds no Lambda proxy: the app reaches the Card Kingdom function through the Google
 * Cloud client instead.
 */
public class LambdaInvokerFactory {

    private LambdaInvokerFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> T build(Class<T> interfaceClass) {
        throw new UnsupportedOperationException("The AWS Lambda client is a stand-in in this build"
                + " and cannot invoke " + interfaceClass.getName());
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Every builder argument is dropped, so the factory is the same whatever context, region
         * or credentials are given.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder region(Regions region) {
            return this;
        }

        public Builder credentialsProvider(CognitoCachingCredentialsProvider provider) {
            return this;
        }

        public Builder clientConfiguration(ClientConfiguration clientConfiguration) {
            return this;
        }

        public LambdaInvokerFactory build() {
            return new LambdaInvokerFactory();
        }
    }
}

package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for the AWS Cognito credentials provider, which no registry serves: it asks for no
 * credentials and keeps none.
 */
public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId,
            Regions region) {
    }
}

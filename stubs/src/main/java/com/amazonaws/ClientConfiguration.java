package com.amazonaws;

/**
 * Stand-in for the AWS client configuration, which no registry here serves in its Android form.
 * The Lambda client stand-in makes no connection, so the timeouts are not kept.
 */
public class ClientConfiguration {

    public ClientConfiguration() {
    }

    public void setConnectionTimeout(int connectionTimeout) {
    }

    public void setSocketTimeout(int socketTimeout) {
    }
}

package com.amazon.device.associates;

/**
 * Stand-in for the base type of the Amazon Mobile Associates page requests, which no registry
 * serves.
 */
public abstract class OpenRetailPageRequest {

    OpenRetailPageRequest() {
    }
}

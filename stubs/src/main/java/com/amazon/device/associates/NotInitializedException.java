package com.amazon.device.associates;

/**
 * Stand-in for the Amazon Mobile Associates exception thrown when the API cannot serve a request,
 * which no registry serves.
 */
public class NotInitializedException extends Exception {

    public NotInitializedException(String message) {
        super(message);
    }
}

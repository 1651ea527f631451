/*
 * Checked exception signalling that work needing the network cannot run because the device is
 * offline.
 */
package com.brilara.exception;

/**
 * Thrown when a job needs the network and the device is offline.
 */
public class DeviceNotOnlineException extends Exception {

	public DeviceNotOnlineException() {
		super();
	}

	public DeviceNotOnlineException(String message) {
		super(message);
	}

}

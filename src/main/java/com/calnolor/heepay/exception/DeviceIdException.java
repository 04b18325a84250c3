/*
 * Defines the checked exception thrown when no device id can be obtained.
 */
package com.calnolor.heepay.exception;

/**
 * 无法取得设备ID.
 */
public class DeviceIdException extends Exception {
	public DeviceIdException() {
		super("No device id could be resolved");
	}

	public DeviceIdException(Throwable cause) {
		super(cause);
	}
}

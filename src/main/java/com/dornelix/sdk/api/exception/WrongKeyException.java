/*
 * Checked exception with an optional detail message passed unchanged to Exception.
 */
package com.dornelix.sdk.api.exception;

public class WrongKeyException extends Exception {

	private static final long serialVersionUID = 910253653193138322L;

	public WrongKeyException() {
	}

	public WrongKeyException(String message) {
		super(message);
	}
}

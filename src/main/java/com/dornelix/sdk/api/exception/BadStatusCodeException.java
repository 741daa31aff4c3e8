/*
 * Checked exception with an optional detail message; callers must catch or declare it.
 */
package com.dornelix.sdk.api.exception;

public class BadStatusCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadStatusCodeException() {
	}

	public BadStatusCodeException(String message) {
		super(message);
	}
}

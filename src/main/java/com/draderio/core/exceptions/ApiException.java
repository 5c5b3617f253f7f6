package com.draderio.core.exceptions;

/**
 * A server call failed (connection, HTTP status or reply). Commands declare it and the tasks catch
 * it.
 */
public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable e) {
		super(message, e);
	}

	public ApiException(Throwable e) {
		super(e);
	}
}

/*
 * Signals a failed user picture update as an ApiException, with message, cause, or both passed
 * straight to the superclass.
 */
package com.draderio.core.exceptions;

public class SetUserPictureException extends ApiException {
	public SetUserPictureException(String message, Throwable e) {
		super(message, e);
	}

	public SetUserPictureException(String message) {
		super(message);
	}

	public SetUserPictureException(Throwable e) {
		super(e);
	}
}

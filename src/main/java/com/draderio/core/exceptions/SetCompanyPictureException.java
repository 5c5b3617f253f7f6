/*
 * Signals a failed company picture update as an ApiException, with message, cause, or both passed
 * straight to the superclass.
 */
package com.draderio.core.exceptions;

public class SetCompanyPictureException extends ApiException {
	public SetCompanyPictureException(String message, Throwable e) {
		super(message, e);
	}

	public SetCompanyPictureException(String message) {
		super(message);
	}

	public SetCompanyPictureException(Throwable e) {
		super(e);
	}
}

/*
 * Signals a failed room picture update as an ApiException, with message, cause, or both passed
 * straight to the superclass.
 */
package com.draderio.core.exceptions;

public class SetRoomPictureException extends ApiException {
	public SetRoomPictureException(String message, Throwable e) {
		super(message, e);
	}

	public SetRoomPictureException(String message) {
		super(message);
	}

	public SetRoomPictureException(Throwable e) {
		super(e);
	}
}

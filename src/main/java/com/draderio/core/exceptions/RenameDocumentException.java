/*
 * Signals a failed document rename as an ApiException, with message, message-plus-cause and
 * cause-only constructors that pass straight to the superclass.
 */
package com.draderio.core.exceptions;

public class RenameDocumentException extends ApiException {
	public RenameDocumentException(String message) {
		super(message);
	}

	public RenameDocumentException(String message, Throwable e) {
		super(message, e);
	}

	public RenameDocumentException(Throwable e) {
		super(e);
	}
}

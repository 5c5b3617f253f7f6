/*
 * Wraps a single ErrorMessage as an Entity so an error can travel wherever an entity result is
 * expected; getString returns null for every column.
 */
package com.draderio.core.entity;

public class ErrorEntity implements Entity {

	private ErrorMessage errorMessage;

	public ErrorEntity(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getString(int columnId) {
		return null;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
}

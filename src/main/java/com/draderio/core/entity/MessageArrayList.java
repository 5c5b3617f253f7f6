/*
 * An ArrayList of MessageEntity that meets MessageList by keeping an ErrorMessage alongside the
 * messages.
 */
package com.draderio.core.entity;

import java.util.ArrayList;

public class MessageArrayList extends ArrayList<MessageEntity> implements MessageList {
	private ErrorMessage errorMessage;

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns null for every columnId, since this list has no column values of its own.
	 */
	@Override
	public String getString(int columnId) {
		return null;
	}
	
}

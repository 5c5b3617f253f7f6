/*
 * A list of MessageEntity that is also an Entity and can carry an error message.
 */
package com.draderio.core.entity;

import java.util.List;

public interface MessageList extends List<MessageEntity>, Entity {
	void setErrorMessage(ErrorMessage message);
}

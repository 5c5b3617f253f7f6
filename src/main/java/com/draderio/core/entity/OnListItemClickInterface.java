/*
 * Callback for a click on a list item, with or without extra data; it is Serializable.
 */
package com.draderio.core.entity;

import java.io.Serializable;

public interface OnListItemClickInterface extends Serializable  {
	public void onClick(Object item);
	public void onClick(Object item, Object data);
}

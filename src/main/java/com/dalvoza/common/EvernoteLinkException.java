package com.dalvoza.common;

/**
 * Exception thrown if the uri represents an evernote link and it is invalid.
 */
public class EvernoteLinkException extends IllegalArgumentException {

	/**
	 * Unchecked, since IllegalArgumentException is a RuntimeException.
	 */
	private static final long serialVersionUID = -886297901166365902L;

}

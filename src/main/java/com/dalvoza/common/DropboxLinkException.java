package com.dalvoza.common;

/**
 * Exception thrown if the uri represents a dropbox link and it is invalid.
 */
public class DropboxLinkException extends IllegalArgumentException {

	/**
	 * Unchecked, since IllegalArgumentException is a RuntimeException.
	 */
	private static final long serialVersionUID = -5679172831765234057L;

}

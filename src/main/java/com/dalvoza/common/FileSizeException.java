package com.dalvoza.common;

/**
 * Exception thrown if a file exceeds the allowed size.
 */
public class FileSizeException extends IllegalArgumentException {

	/**
	 * Unchecked, since IllegalArgumentException is a RuntimeException.
	 */
	private static final long serialVersionUID = -6659770314288894654L;

}

package com.draderio.core.exceptions;

/**
 * A reply could not be parsed.
 */
public class ParserException extends Exception {
	public ParserException(Exception e) {
		super(e);
	}
}

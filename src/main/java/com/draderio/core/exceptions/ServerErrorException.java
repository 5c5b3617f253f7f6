/*
 * Checked exception that carries an optional Android Spanned with or instead of a message; the
 * Spanned stays null unless a constructor supplies it.
 */
package com.draderio.core.exceptions;

import android.text.Spanned;

public class ServerErrorException extends Exception{
	private Spanned spanned;

	public ServerErrorException(String message) {
		super(message);
	}

	public ServerErrorException(String message, Spanned spanned) {
		super(message);
		this.spanned = spanned;
	}

	/**
	 * Leaves the exception message null, so the text is reached only through getSpanned.
	 */
	public ServerErrorException(Spanned spanned) {
		this.spanned = spanned;
	}

	public Spanned getSpanned() {
		return spanned;
	}
}

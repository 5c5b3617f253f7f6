package com.draderio.core.exceptions;

/**
 * Sign-in failed; an ApiException, as SignIn.execute declares.
 */
public class SignInException extends ApiException {
	public SignInException(Exception e) {
		super(e);
	}
}

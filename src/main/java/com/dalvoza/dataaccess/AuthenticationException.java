package com.dalvoza.dataaccess;

/**
 * Thrown when the server refuses the user's credentials.
 */
public class AuthenticationException extends DataProviderException {

    private static final long serialVersionUID = -2279346581307432617L;

    public AuthenticationException(String detailMessage) {
        super(detailMessage);
    }
}

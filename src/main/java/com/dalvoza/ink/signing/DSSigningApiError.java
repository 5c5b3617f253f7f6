package com.dalvoza.ink.signing;

/**
 * DSSigningApiError contains an error message
 * String value: the error value associated with the error message
 */
public class DSSigningApiError {
    /**
     * This is the only field, and it carries the error value.
     */
    public String value;
}

package com.dalvoza.ink.signing;

/**
 * DSSigningApiAdoptSignatureTabDetails contains details about the current SignHere tab which is
 * selected and is asking the user to adopt signature or initials.
 */
public class DSSigningApiAdoptSignatureTabDetails {
    // type will be one of these SignHere or InitialHere options:
    public static final String INITIAL_HERE = "InitialHere";
    /**
     * type holds one of these four constants.
     */
    public static final String INITIAL_HERE_OPTIONAL = "InitialHereOptional";
    public static final String SIGN_HERE = "SignHere";
    public static final String SIGN_HERE_OPTIONAL = "SignHereOptional";

    public String type;

    // the frame for the current SignHere tab
    public float top;
    public float left;
    public float height;
    public float width;
}

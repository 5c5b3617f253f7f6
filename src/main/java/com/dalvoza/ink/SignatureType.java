package com.dalvoza.ink;

/**
 * The SignatureType enum refers to two different types of signing fields:
 * Signature and Initials.
 */
public enum SignatureType {
    /**
     * The constant is formatted into the draw dialog's title and disclosure text.
     */
    SIGNATURE, INITIALS;
}

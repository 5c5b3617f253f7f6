package com.dalvoza.ink.signing;

/**
 * DSSigningApiDeclineRequest contains the decline "reason" and whether consent was withdrawn
 */
public class DSSigningApiDeclineRequest {
    /**
     * These two fields mirror the two parameters of declineSigning.
     */
    public String reason;
    public boolean consentWithdrawn;
}

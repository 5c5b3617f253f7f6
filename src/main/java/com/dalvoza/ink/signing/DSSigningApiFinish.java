package com.dalvoza.ink.signing;

/**
 * DSSigningApiFinish determines if the envelope needs to be completed or not
 */
public class DSSigningApiFinish {
    /**
     * Defaults to false until it is set.
     */
    public boolean finished;
}

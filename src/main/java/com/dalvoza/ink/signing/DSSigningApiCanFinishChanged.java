package com.dalvoza.ink.signing;

/**
 * DSSigningApiCanFinishChanged determines if the Finish button is enabled or not
 */
public class DSSigningApiCanFinishChanged {
    // canFinish indicates if the host UI should show a Finish button or an OK/Done button instead
    public boolean canFinish;
}

package com.dalvoza.dataaccess;

/**
 * This is thrown when the envelope allowance has been exceeded.
 */
public class EnvelopeAllowanceException extends DataProviderException{
    /**
     * Keep this value unchanged so that serialized instances stay readable.
     */
    private static final long serialVersionUID = -6794278536413887496L;

    /**
     * Constructs an allowance exception without any extended or contextual info.
     */
    public EnvelopeAllowanceException(){
    }

    /**
     * Constructs an allowance exception with a detail message.
     */
    public EnvelopeAllowanceException(String detailMessage){
        // The message handling is left to DataProviderException.
        super(detailMessage);
    }

    /**
     * Constructs an envelope allowance exception with a detail message and an underlying cause.
     */
    public EnvelopeAllowanceException(String detailMessage, Throwable throwable){
        // This keeps both the message and the underlying cause for later inspection.
        super(detailMessage, throwable);
    }

    /**
     * Construct an envelope allowance exception with an underlying cause.
     */
    public EnvelopeAllowanceException(Throwable throwable){
        // This wraps a cause without adding a message of its own.
        super(throwable);
    }
}

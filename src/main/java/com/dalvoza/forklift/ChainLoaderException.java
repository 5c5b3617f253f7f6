package com.dalvoza.forklift;

/**
 * Checked failure of a chain loader. It travels inside a FAILURE {@link Result} and is thrown
 * again by {@link Result#get()}.
 */
public class ChainLoaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChainLoaderException() {
        super();
    }

    public ChainLoaderException(String message) {
        super(message);
    }

    public ChainLoaderException(Throwable cause) {
        super(cause);
    }

    public ChainLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.dalvoza.dataaccess;

import com.dalvoza.forklift.ChainLoaderException;

/**
 * Thrown when a data source (the server or the local database) cannot provide what was asked.
 */
public class DataProviderException extends ChainLoaderException {

    private static final long serialVersionUID = 4317290364751902553L;

    public DataProviderException() {
    }

    public DataProviderException(String detailMessage) {
        super(detailMessage);
    }

    public DataProviderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataProviderException(Throwable throwable) {
        super(throwable);
    }
}

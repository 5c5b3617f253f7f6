// Stand-in for com.dropbox.client2.exception.DropboxException (Dropbox Core SDK client2).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}

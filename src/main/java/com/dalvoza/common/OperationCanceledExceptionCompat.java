/*
 * Unchecked wrapper that keeps the given runtime exception both as its cause and in a field; the
 * no-argument form has a null cause.
 */
package com.dalvoza.common;

public class OperationCanceledExceptionCompat extends RuntimeException {
    private final RuntimeException mCause;

    public OperationCanceledExceptionCompat(RuntimeException  operationCanceledException) {
        super(operationCanceledException);
        mCause = operationCanceledException;
    }

    public OperationCanceledExceptionCompat() {
        mCause = null;
    }

    public RuntimeException  getOperationCanceledException() {
        return mCause;
    }
}

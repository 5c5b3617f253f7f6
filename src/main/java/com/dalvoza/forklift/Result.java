package com.dalvoza.forklift;

/**
 * What a loader delivers: data that is final (SUCCESS) or may still be replaced (PARTIAL), or the
 * exception of a FAILURE.
 */
public final class Result<T> {

    public enum Type { SUCCESS, PARTIAL, FAILURE }

    private final Type mType;
    private final T mData;
    private final ChainLoaderException mException;

    private Result(Type type, T data, ChainLoaderException exception) {
        mType = type;
        mData = data;
        mException = exception;
    }

    public static <T> Result<T> success(T data) {
        return new Result<T>(Type.SUCCESS, data, null);
    }

    public static <T> Result<T> partial(T data) {
        return new Result<T>(Type.PARTIAL, data, null);
    }

    public static <T> Result<T> failure(ChainLoaderException e) {
        return new Result<T>(Type.FAILURE, null, e);
    }

    /**
     * Returns the data, or throws the very exception the failure was built with, so callers can
     * test its class.
     */
    public T get() throws ChainLoaderException {
        if (mType == Type.FAILURE) {
            throw mException;
        }
        return mData;
    }

    public Type getType() {
        return mType;
    }
}

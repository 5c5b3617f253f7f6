package com.dalvoza.forklift;

/**
 * Receives the results of a loader pipeline in order. put returns false when no more results are
 * wanted.
 */
interface Sink<T> {
    boolean put(Result<T> result);
}

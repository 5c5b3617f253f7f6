/*
 * Declares one accessor that returns an identifier as a string.
 */
package com.draderio.core.entity;

public interface DocumentSource {
    String getId();
}

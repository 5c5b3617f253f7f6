/*
 * Enumerates four access levels; ordinal() follows declaration order, Owner first.
 */
package com.draderio.core.entity;

public enum Access {
    Owner,
    View,
    None,
    Participant,
}

/*
 * Declares nine constants naming the kinds of value a property may take.
 */
package com.draderio.core.entity;

public enum PropertyType {
        String,
        Date,
        Lookup,
        LocalCurrency,
        PrimaryCurrency,
        Photo,
        Boolean,
        Percentage,
        Email;
    }

/*
 * Declares a single onBack callback for code that reacts to a back action.
 */
package com.draderio.fragments;

public interface OnBackListener {
    void onBack();
}

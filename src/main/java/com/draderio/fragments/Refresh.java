/*
 * Serializable hook that a paging object stores and calls to fetch its data again.
 */
package com.draderio.fragments;

import java.io.Serializable;

public interface Refresh extends Serializable {
        void refresh();
}

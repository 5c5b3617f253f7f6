/*
 * Rejected displays the localized correction_required string; Submitted returns its constant name
 * unchanged.
 */
package com.draderio.core.entity;

import com.draderio.R;

public enum UnderReviewSubStatus {
    Rejected,
    Submitted;

    public String toString() {
        return (this == Rejected)
                ? ProfileEntity.getContext().getString(R.string.correction_required)
                : super.toString();
    }
}

/*
 * Three states a room can be in; RoomEntity tests Closed and UnderReview.
 */
package com.draderio.core.entity;

public enum RoomStatus {
    Active,
    UnderReview,
    Closed
}

/*
 * Ten constants naming room fields, from RoomName through PropertyPhoto.
 */
package com.draderio.core.entity;

public enum AddRoomProperties {
    RoomName,
    Address1,
    Address2,
    City,
    PostalCode,
    SideId,
    RoleId,
    StateId,
    CountryId,
    PropertyPhoto
}

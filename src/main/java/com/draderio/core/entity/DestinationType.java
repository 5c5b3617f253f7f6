/*
 * Three destination kinds; ordinal() follows declaration order, Folder first.
 */
package com.draderio.core.entity;

public enum DestinationType {
    Folder,
    Room,
    Inbox
}

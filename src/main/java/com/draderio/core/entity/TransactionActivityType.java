/*
 * Lists four activity kinds: document, room, checklist and task; no other members.
 */
package com.draderio.core.entity;

public enum TransactionActivityType {
    document,
    room,
    checklist,
    task;

}

/*
 * Holds one row of the local messages table: the row id and the message text.
 */
package com.draderio.core.entity;

import android.database.Cursor;

import com.draderio.core.dao.DBAdapter;

import java.io.Serializable;

/**
 * A push message kept in the local messages table.
 */
public class MessageEntity implements Serializable {

    private long id;
    private String text;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Reads the row the cursor is on now. The cursor must point at a row, and getColumnIndex
     * returns -1 for a missing column, which makes the get call fail.
     */
    public void load(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(DBAdapter.ID));
        text = cursor.getString(cursor.getColumnIndex(DBAdapter.MESSAGE));
    }
}

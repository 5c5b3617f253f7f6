package com.draderio.adapter;

import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.RoomEntity;

/**
 * One section header of a room-details grid: its sticky-header id and text, the first and last
 * adapter positions of its fields, the room, and the listener its edit action calls. The section
 * id is not kept.
 */
public class GridHeader {

    public long headerId;
    public String text;
    private OnListItemClick onClickListener;
    private RoomEntity entity;
    private int startPos;
    private int endPos;

    public GridHeader(long headerId, String sectionId, String text, OnListItemClick onClickListener, RoomEntity entity) {
        this.headerId = headerId;
        this.text = text;
        this.onClickListener = onClickListener;
        this.entity = entity;
    }

    public OnListItemClick getOnClickListener() {
        return onClickListener;
    }

    public RoomEntity getEntity() {
        return entity;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }
}

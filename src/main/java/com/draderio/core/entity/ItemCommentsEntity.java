/*
 * Mutable bean for one comment on a room item, holding the comment text and date, the action and
 * its colour, and the author's name, side and picture URL. It has no logic, and every field stays
 * null until its setter is called.
 */
package com.draderio.core.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One comment on a room item, with who made it and the action it came with.
 */
public class ItemCommentsEntity implements Serializable {

    private String action;
    /**
     * Kept as the String it was set with; nothing here parses or validates it.
     */
    private String actionColor;
    private String comment;
    /**
     * setDate and getDate pass the same Date reference, so changing that Date object also changes
     * this comment's date.
     */
    private Date date;
    private Side side;
    private String userName;
    private String userPictureUrl;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionColor() {
        return actionColor;
    }

    public void setActionColor(String actionColor) {
        this.actionColor = actionColor;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }
}

/*
 * Holds one person on a task: user id, split first and last name, role name, picture and side,
 * with three flags for how the person relates to the task. Plain serializable bean with no derived
 * values.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A person working on a task: the assignee, the room owner or the task owner.
 */
public class WorkerEntity implements Serializable {

    /**
     * Identifies the person by user id only; no display name is built here from firstName and
     * lastName.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String roleName;
    private String pictureUrl;
    private Side side;
    /**
     * The three flags are independent booleans, each false until set, and nothing in this class
     * stops one worker from being assignee, room owner and task owner at once. Their setters are
     * named setIsAssignee, setIsRoomOwner and setIsTaskOwner, so a setter lookup that goes by the
     * getter names, such as setAssignee, finds none.
     */
    private boolean assignee;
    private boolean roomOwner;
    private boolean taskOwner;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public boolean isAssignee() {
        return assignee;
    }

    public void setIsAssignee(boolean assignee) {
        this.assignee = assignee;
    }

    public boolean isRoomOwner() {
        return roomOwner;
    }

    public void setIsRoomOwner(boolean roomOwner) {
        this.roomOwner = roomOwner;
    }

    public boolean isTaskOwner() {
        return taskOwner;
    }

    public void setIsTaskOwner(boolean taskOwner) {
        this.taskOwner = taskOwner;
    }
}

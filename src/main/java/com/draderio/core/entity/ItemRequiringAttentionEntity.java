/*
 * Holds one item that needs the user's attention, filled field by field through setters, and
 * derives display values from those fields. The kind of item is decided by which id is non-empty,
 * checked in the order taskId, then taskListId, then roomId, so an item with both a task id and a
 * room id counts as a task. getIcon, getNameLine1 and getItemActivityType follow that order, and
 * getIconType checks only the first two. getStatusIconRes and getStatusColorRes map the statusIcon
 * and statusColor strings to Android drawable and color resources, falling back to an empty
 * drawable or black.
 */
package com.draderio.core.entity;

import com.draderio.R;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ItemRequiringAttentionEntity {
	private String roomId;
	private String roomName;
	private String address1;
	private String address2;
	private String city;
	private State state;
	private String rejectedByUserId;
	private String taskListId;
	private String templateName;
	private String taskId;
	private String itemName;
	private String itemText;
	private String roomCompanyId;
	private String roomOwnerUserId;
	private String roomTaskOwnerUserId;
	private int rowNum;
	private String rejectedByFirstName;
	private String rejectedByLastName;
	private String documentPlaceholderTextId;
	private String documentId;
	private String documentName;
	private String comment;
	private String assigneesRaw;
	private String assignees;
	private int additionalAssigneeCount;
	/**
	 * Stored independently of taskDueDate; nothing in this class keeps the flag and the date
	 * consistent with each other.
	 */
	private boolean hasDueDate;
	private String itemType;
	private Date orderDate;
	private Date rejectedDate;
	private Date taskDueDate;
	private Date submittedForReviewDate;
    /**
     * getStatusColorRes matches this against red, green and blue, ignoring case; any other value,
     * or none, gives black.
     */
    private String statusColor;
    /**
     * Read only by getStatusIconRes, which recognises four strings that start with icof-; any
     * other value leaves the icon empty.
     */
    private String statusIcon;
	private String statusText;
    private String activityId;
    /**
     * getIcon uses this to choose between the required and optional task icon; it has no effect
     * there for items without a task id.
     */
    private boolean requiresApproval;
    private boolean needsDocumentReview;
    private int commentCount;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getRejectedByUserId() {
        return rejectedByUserId;
    }

    public void setRejectedByUserId(String rejectedByUserId) {
        this.rejectedByUserId = rejectedByUserId;
    }

    public String getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(String taskListId) {
        this.taskListId = taskListId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRoomCompanyId() {
        return roomCompanyId;
    }

    public void setRoomCompanyId(String roomCompanyId) {
        this.roomCompanyId = roomCompanyId;
    }

    public String getRoomOwnerUserId() {
        return roomOwnerUserId;
    }

    public void setRoomOwnerUserId(String roomOwnerUserId) {
        this.roomOwnerUserId = roomOwnerUserId;
    }

    public String getRoomTaskOwnerUserId() {
        return roomTaskOwnerUserId;
    }

    public void setRoomTaskOwnerUserId(String roomTaskOwnerUserId) {
        this.roomTaskOwnerUserId = roomTaskOwnerUserId;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public String getRejectedByFirstName() {
        return rejectedByFirstName;
    }

    public void setRejectedByFirstName(String rejectedByFirstName) {
        this.rejectedByFirstName = rejectedByFirstName;
    }

    public String getRejectedByLastName() {
        return rejectedByLastName;
    }

    public void setRejectedByLastName(String rejectedByLastName) {
        this.rejectedByLastName = rejectedByLastName;
    }

    public String getDocumentPlaceholderTextId() {
        return documentPlaceholderTextId;
    }

    public void setDocumentPlaceholderTextId(String documentPlaceholderTextId) {
        this.documentPlaceholderTextId = documentPlaceholderTextId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAssigneesRaw() {
        return assigneesRaw;
    }

    public void setAssigneesRaw(String assigneesRaw) {
        this.assigneesRaw = assigneesRaw;
    }

    public String getAssignees() {
        return assignees;
    }

    public void setAssignees(String assignees) {
        this.assignees = assignees;
    }

    public int getAdditionalAssigneeCount() {
        return additionalAssigneeCount;
    }

    public void setAdditionalAssigneeCount(int additionalAssigneeCount) {
        this.additionalAssigneeCount = additionalAssigneeCount;
    }

    public boolean isHasDueDate() {
        return hasDueDate;
    }

    public void setHasDueDate(boolean hasDueDate) {
        this.hasDueDate = hasDueDate;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getRejectedDate() {
        return rejectedDate;
    }

    public void setRejectedDate(Date rejectedDate) {
        this.rejectedDate = rejectedDate;
    }

    public Date getTaskDueDate() {
        return taskDueDate;
    }

    public void setTaskDueDate(Date taskDueDate) {
        this.taskDueDate = taskDueDate;
    }

    public Date getSubmittedForReviewDate() {
        return submittedForReviewDate;
    }

    public void setSubmittedForReviewDate(Date submittedForReviewDate) {
        this.submittedForReviewDate = submittedForReviewDate;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public boolean isRequiresApproval() {
        return requiresApproval;
    }

    public void setRequiresApproval(boolean requiresApproval) {
        this.requiresApproval = requiresApproval;
    }

    public boolean isNeedsDocumentReview() {
        return needsDocumentReview;
    }

    public void setNeedsDocumentReview(boolean needsDocumentReview) {
        this.needsDocumentReview = needsDocumentReview;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getIcon() {
        // StringUtils.isEmpty is true for null and for "", but not for whitespace, so a taskId of
        // a single space still selects a task icon. With taskId "T1" and requiresApproval false
        // the result is the optional-task icon; with taskId empty and taskListId "L1" it is the
        // checklist icon; with every id empty it stays R.drawable.empty.
        int r = R.drawable.empty;
        if (!StringUtils.isEmpty(taskId))
            r = isRequiresApproval() ? R.drawable.ico_task_required_lg : R.drawable.ico_task_optional_lg;
        else if (!StringUtils.isEmpty(taskListId))
            r = R.drawable.ico_checklist_lg;
        else if (!StringUtils.isEmpty(roomId))
            r = R.drawable.ico_tr_lg;
        return r;
    }

    /**
     * Null, empty and unrecognised statusIcon values all give R.drawable.empty.
     */
    public int getStatusIconRes() {
        int r = R.drawable.empty;
        if (!StringUtils.isEmpty(statusIcon)) {
            // The first three values match in any letter case, but icof-pastdue is compared with
            // equals, so only that exact lowercase spelling selects the alert icon.
            if (statusIcon.equalsIgnoreCase("icof-rejected"))
                r = R.drawable.ico_status_rejected_sm;
            else if (statusIcon.equalsIgnoreCase("icof-completed"))
                r = R.drawable.ico_status_signed_approved_sm;
            else if (statusIcon.equalsIgnoreCase("icof-started"))
                r = R.drawable.ico_status_sent_to_sm;
            else if (statusIcon.equals("icof-pastdue"))
                r = R.drawable.ico_status_alert_sm;
        }
        return r;
    }

    /**
     * Null, empty or any value other than red, green or blue gives R.color.black; "GREEN" selects
     * R.color.green_zone because the comparison ignores case.
     */
    public int getStatusColorRes() {
        int r = R.color.black;
        if (!StringUtils.isEmpty(statusColor)) {
            if (statusColor.equalsIgnoreCase("red"))
                r = R.color.red_zone;
            else if (statusColor.equalsIgnoreCase("green"))
                r = R.color.green_zone;
            else if (statusColor.equalsIgnoreCase("blue"))
                r = R.color.blue_zone;
        }
        return r;
    }

    /**
     * Tasks and task lists both show itemName, a room-only item shows roomName, and an item with
     * no ids gives an empty string. The result can still be null when the chosen field was never
     * set.
     */
    public String getNameLine1() {
        String r = "";
        if (!StringUtils.isEmpty(taskId))
            r = itemName;
        else if (!StringUtils.isEmpty(taskListId))
            r = itemName;
        else if (!StringUtils.isEmpty(roomId))
            r = roomName;
        return r;
    }

    /**
     * Starts from room, so an item with no ids at all is also reported as a room; the final roomId
     * branch assigns the value already held.
     */
    public TransactionActivityType getItemActivityType() {
        TransactionActivityType r = TransactionActivityType.room;
        if (!StringUtils.isEmpty(taskId))
            r = TransactionActivityType.task;
        else if (!StringUtils.isEmpty(taskListId))
            r = TransactionActivityType.checklist;
        else if (!StringUtils.isEmpty(roomId))
            r = TransactionActivityType.room;
        return r;
    }

    /**
     * Unlike getIcon, there is no room case: room-only items and items with no ids both give
     * IconType.other, and every task gives task_req whatever requiresApproval says.
     */
    public IconType getIconType() {
        IconType r = IconType.other;
        if (!StringUtils.isEmpty(taskId))
            r = IconType.task_req;
        else if (!StringUtils.isEmpty(taskListId))
            r = IconType.checklist;
        return r;
    }

}

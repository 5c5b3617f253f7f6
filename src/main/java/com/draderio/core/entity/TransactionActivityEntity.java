/*
 * Holds one transaction activity record: its id, detail type, title, date, role, side, pictures,
 * comments, owner name, address parts, and task and task-list details with approval dates and
 * counters. Nearly every member is a getter and setter pair over one field. Side is reached
 * through overriding accessors, and getActivityIcon maps the inherited action type to a small
 * status drawable. Nothing in the class derives one field from another.
 */
package com.draderio.core.entity;

import com.draderio.R;

import java.util.Arrays;
import java.util.Date;

public class TransactionActivityEntity extends ActivityEntity implements Entity {
    private String activityId;
    private String detailType;
    private String title;
    private Date date;
    private String roleName;
    /**
     * Reached through overridden getSide and setSide, so code that works with an ActivityEntity
     * reads and writes this field.
     */
    private Side side;
    private String userPictureUrl;
    private String comments;
    private String ownerFullName;
    /**
     * The address is kept as separate parts; this class does no joining or formatting of them.
     */
    private String address1;
    private String address2;
    private String city;
    private String stateId;
    private String postalCode;
    private String countryId;
    private String roomPictureUrl;
    /**
     * The setter is named setViewingUserOwner while the field and getter keep the "is" prefix.
     */
    private boolean isViewingUserOwner;
    private String taskText;
    private String statusDescription;
    private String taskListName;
    private Date approvedDate;
    private Date rejectedDate;
    /**
     * Stored independently of requiredCount; no method here keeps the two consistent.
     */
    private boolean hasRequiredItems;
    /**
     * The counters are Integer rather than int, so each stays null until its setter is called.
     */
    private Integer requiredCount;
    private Integer requiredAndAssignedCount;
    private Integer optionalCount;
    private Integer optionalAndAssignedCount;

    private String documentPlaceholderText;
    private boolean requiresApproval;
    private String taskName;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public Side getSide() {
        return side;
    }

    @Override
    public void setSide(Side side) {
        this.side = side;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getOwnerFullName() {
        return ownerFullName;
    }

    public void setOwnerFullName(String ownerFullName) {
        this.ownerFullName = ownerFullName;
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

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getRoomPictureUrl() {
        return roomPictureUrl;
    }

    public void setRoomPictureUrl(String roomPictureUrl) {
        this.roomPictureUrl = roomPictureUrl;
    }

    public boolean isViewingUserOwner() {
        return isViewingUserOwner;
    }

    public void setViewingUserOwner(boolean isViewingUserOwner) {
        this.isViewingUserOwner = isViewingUserOwner;
    }

    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String taskText) {
        this.taskText = taskText;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getTaskListName() {
        return taskListName;
    }

    public void setTaskListName(String taskListName) {
        this.taskListName = taskListName;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    public Date getRejectedDate() {
        return rejectedDate;
    }

    public void setRejectedDate(Date rejectedDate) {
        this.rejectedDate = rejectedDate;
    }

    public boolean isHasRequiredItems() {
        return hasRequiredItems;
    }

    public void setHasRequiredItems(boolean hasRequiredItems) {
        this.hasRequiredItems = hasRequiredItems;
    }

    public Integer getRequiredCount() {
        return requiredCount;
    }

    public void setRequiredCount(Integer requiredCount) {
        this.requiredCount = requiredCount;
    }

    public Integer getRequiredAndAssignedCount() {
        return requiredAndAssignedCount;
    }

    public void setRequiredAndAssignedCount(Integer requiredAndAssignedCount) {
        this.requiredAndAssignedCount = requiredAndAssignedCount;
    }

    public Integer getOptionalCount() {
        return optionalCount;
    }

    public void setOptionalCount(Integer optionalCount) {
        this.optionalCount = optionalCount;
    }

    public Integer getOptionalAndAssignedCount() {
        return optionalAndAssignedCount;
    }

    public void setOptionalAndAssignedCount(Integer optionalAndAssignedCount) {
        this.optionalAndAssignedCount = optionalAndAssignedCount;
    }

    /**
     * The setter comes before the getter here, unlike the other pairs; both simply store and
     * return the field.
     */
    public void setDocumentPlaceholderText(String documentPlaceholderText) {
        this.documentPlaceholderText = documentPlaceholderText;
    }

    public String getDocumentPlaceholderText() {
        return documentPlaceholderText;
    }

    public boolean isRequiresApproval() {
        return requiresApproval;
    }

    public void setRequiresApproval(boolean requiresApproval) {
        this.requiresApproval = requiresApproval;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Builds the three arrays on every call and compares with the action type from the inherited
     * getActionType(). List.contains uses equals, so the match is exact and case-sensitive:
     * "ClosedSuccess" gives the approved icon, but "closedsuccess" gives R.drawable.empty.
     */
    public int getActivityIcon() {
        String[] reds = {
                "Rejected",
                "ClosedFailure",
        };
        String[] greens = {
                "Approved",
                "ClosedSuccess",
        };
        String[] blues = {
                "Started",
        };
        // Checks red, then green, then blue; an action type found in none of them, including null,
        // falls through to the empty drawable.
        return Arrays.asList(reds).contains(getActionType()) ? R.drawable.ico_status_rejected_sm :
                Arrays.asList(greens).contains(getActionType()) ? R.drawable.ico_status_signed_approved_sm :
                        Arrays.asList(blues).contains(getActionType()) ? R.drawable.ico_status_sent_to_sm :
                                R.drawable.empty;
    }
}

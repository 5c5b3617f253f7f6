/*
 * Holds one room's data (address parts, creation and closing dates, picture, permission flags,
 * status, review details, counts and owners), filled through setters and read back through
 * getters. getString turns a numeric column id into a display string, and the same rule runs
 * through getString, getDate and fillRoomInfo: a closing date, when set, is shown in place of the
 * creation date. fillRoomInfo and fillRoomStatus write these values into Android views that the
 * caller passes in. fillRoomStatus also reads the signed-in user's type from the UserData
 * singleton, so that user must be loaded before it is called.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RoomEntity implements IdentifyEntity, DocumentSource {
    /**
     * Column ids taken by getString. Ids 0 to 3 line up with the positions of their names in
     * columns; ids 4 and above have no entry there.
     */
    public static final int ADDRESS_ID = 0;
    private static final String ADDRESS = "Address";
    public static final int ADDRESS_DETAILS_ID = 1;
    private static final String ADDRESS_DETAILS = "AddressDetails";

    public static final int DATE_ID = 2;
    private static final String DATE = "Date";

    public static final int PICTURE_URL_ID = 3;
    private static final String PICTURE = "picture";

    public static final int ADDRESS_BOTH_ID = 4;
    public static final int ADDRESS_SHORT_DETAILS_ID = 5;
    public static final int ADDRESS2_ID = 6;
    public static final int TIME_ID = 7;
    public static final int DATE_NO_TEXT_ID = 9;
    public static final int ADDRESS_FULL_ID = 10;

    /**
     * Names for column ids 0 to 3, in id order, so columns[DATE_ID] is "Date".
     */
    public static final String[] columns = new String[] { ADDRESS, ADDRESS_DETAILS, DATE, PICTURE };


    private String id;
    private String name;
    private String address1;
    private String address2;
    private String city;
    private String stateId;
    private String postalCode;
    private String countryId;
    private String pictureFileName;
    private String sortStreet;
    private Date sortDate;
    private Date createdDate;
    private Date closedDate;
    private Side side;
    private Role role;
    private String pictureUrl;
    private boolean canEnter;
    private boolean canDelete;
    private boolean canOpen;
    private boolean canClose;
    private Integer latitude;
    private Integer longitude;
    private boolean isNew;
    /**
     * The four counts start at 0 rather than null, so their getters return 0 until a setter runs.
     */
    private Integer documentsCount = 0;
    private Integer userCount = 0;
    private Integer envelopesCount = 0;
    private Integer tasksCount = 0;
    /**
     * Kept for the DocumentSource/IdentifyEntity error accessors further down; nothing in this
     * class reads it.
     */
    private ErrorMessage errorMessage;
    private String zipFormTransactionId;
    private String zipFormUserName;
    private UserEntity displayUser;
    private RoomStatus roomStatus;
    private boolean canManage;
    private boolean canDeleteDocuments;
    private boolean canUpdateSide;
    private boolean canSubmitForReview;
    private boolean canReject;
    private boolean showOwnerBadge;
    private boolean canUpdateRole;
    /**
     * Returned and replaced as a whole list; no method here looks inside it.
     */
    private List<Side> validSides;
    private String closedReason;
    private UnderReviewSubStatus underReviewSubStatus;
    private String underReviewDescription;
    private Date underReviewDate;
    /**
     * Boxed, so it can hold no value at all; getUnderReviewAwaitingViewingOtherString unboxes it
     * to pick a string.
     */
    private Boolean underReviewAwaitingViewingOther;
    private String taskListId;

    private String taskListName;

    private boolean canViewTaskLists;

    private boolean canAssignDocumentsToTaskList;

    private boolean canSubmitTaskListForReview;

    private boolean canApproveTaskList;

    private boolean canRejectTaskList;

    private boolean canModifyTaskList;

    private boolean canAddTaskList;

    private boolean canRemoveTaskList;

    /**
     * A String, unlike the boolean can* flags, and passed through the getter and setter unchanged.
     */
    private String canRemoveSelf;

    private Date expectedClosingDate;

    /**
     * Searched by isOwner, which compares each owner's id with the given user id.
     */
    private ArrayList<UserEntity> owners;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * True only when address1 is non-empty and the room name begins with it. For example, address1
     * "12 Oak St" with name "12 Oak St, Unit 4" gives true; an empty address1 gives false before
     * the name is looked at.
     */
    public boolean isNameFromAddress() {
        return !StringUtils.isEmpty(address1) && name.startsWith(address1);
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPictureFileName() {
        return pictureFileName;
    }

    public void setPictureFileName(String pictureFileName) {
        this.pictureFileName = pictureFileName;
    }

    public Date getSortDate() {
        return sortDate;
    }

    public void setSortDate(Date sortDate) {
        this.sortDate = sortDate;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(Date closedDate) {
        this.closedDate = closedDate;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getSortStreet() {
        return sortStreet;
    }

    public void setSortStreet(String sortStreet) {
        this.sortStreet = sortStreet;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getString(int columnId) {
        // Each column id picks one field or a UI helper call; an id with no case returns null. For
        // example, DATE_ID with only createdDate set returns "Created: " followed by that date in
        // UI.DATE_FORMAT.
        String value;
        switch (columnId) {
            case ADDRESS_ID:
                value = address1;
                break;
            case ADDRESS_DETAILS_ID:
                value = UI.getAddress(this.city, this.stateId, this.postalCode);
                break;
            case ADDRESS2_ID:
                value = address2;
                break;
            case DATE_ID:
                // A closing date wins over the creation date, and the prefix names which one is
                // shown. With neither date set the result is null rather than a bare prefix.
                if (closedDate == null) {
                    value = (createdDate != null) ? "Created: " + UI.DATE_FORMAT.format(createdDate) : null;
                } else {
                    value = "Closed: " + UI.DATE_FORMAT.format(closedDate);
                }
                break;
            // Same date choice as DATE_ID, but formatted with UI.TIME_FORMAT and without a prefix.
            case TIME_ID:
                if (closedDate == null) {
                    value = (createdDate != null) ? UI.TIME_FORMAT.format(createdDate) : null;
                } else {
                    value = UI.TIME_FORMAT.format(closedDate);
                }
                break;
            // Same date choice and format as DATE_ID, with the "Created: "/"Closed: " prefix left
            // off.
            case DATE_NO_TEXT_ID:
                if (closedDate == null) {
                    value = (createdDate != null) ? UI.DATE_FORMAT.format(createdDate) : null;
                } else {
                    value = UI.DATE_FORMAT.format(closedDate);
                }
                break;
            case PICTURE_URL_ID:
                value = pictureUrl;
                break;
            // The two street lines are combined by UI.getAddressStreet; the short form keeps only
            // city and state, while the full form also adds the street lines and postal code.
            case ADDRESS_BOTH_ID:
                value = UI.getAddressStreet(address1, address2);
                break;
            case ADDRESS_SHORT_DETAILS_ID:
                value = UI.getAddress(city, stateId);
                break;
            case ADDRESS_FULL_ID:
                value = UI.getFullAddress(address1, address2, city, stateId, postalCode);
                break;
            // Covers ids with no case, such as 8, which has no constant.
            default:
                value = null;
        }
        return value;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * Same precedence as getString: closedDate if set, otherwise createdDate, which may itself be
     * null.
     */
    public Date getDate() {
        return closedDate == null ? (createdDate != null ? createdDate : null) : closedDate;
    }

    public boolean isCanEnter() {
        return canEnter;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    /**
     * Declared between methods; Java fields work the same wherever they appear in the class body.
     */
    private boolean canUpdate;

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setCanEnter(boolean canEnter) {
        this.canEnter = canEnter;
    }

    public boolean isCanOpen() {
        return canOpen;
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public Integer getLatitude() {
        return latitude;
    }

    public Integer getLongitude() {
        return longitude;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }

    public Integer getDocumentsCount() {
        return documentsCount;
    }

    public void setDocumentsCount(Integer documentsCount) {
        this.documentsCount = documentsCount;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getEnvelopesCount() {
        return envelopesCount;
    }

    /**
     * Takes a primitive int, which is autoboxed into the Integer field; the other count setters
     * take Integer.
     */
    public void setEnvelopesCount(int envelopesCount) {
        this.envelopesCount = envelopesCount;
    }

    public String getZipFormTransactionId() {
        return zipFormTransactionId;
    }

    public void setZipFormTransactionId(String zipFormTransactionId) {
        this.zipFormTransactionId = zipFormTransactionId;
    }

    public String getZipFormUserName() {
        return zipFormUserName;
    }

    public void setZipFormUserName(String zipFormUserName) {
        this.zipFormUserName = zipFormUserName;
    }

    public UserEntity getDisplayUser() {
        return displayUser;
    }

    public void setDisplayUser(UserEntity displayUser) {
        this.displayUser = displayUser;
    }

    /**
     * Gson serializes the object's fields to JSON by reflection, including nested objects such as
     * displayUser and owners. A new Gson instance is built on every call.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public RoomStatus getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(RoomStatus roomStatus) {
        this.roomStatus = roomStatus;
    }

    public boolean isCanManage() {
        return canManage;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public boolean isCanDeleteDocuments() {
        return canDeleteDocuments;
    }

    public void setCanDeleteDocuments(boolean canDeleteDocuments) {
        this.canDeleteDocuments = canDeleteDocuments;
    }

    public boolean isCanUpdateSide() {
        return canUpdateSide;
    }

    public void setCanUpdateSide(boolean canUpdateSide) {
        this.canUpdateSide = canUpdateSide;
    }

    public boolean isCanSubmitForReview() {
        return canSubmitForReview;
    }

    public void setCanSubmitForReview(boolean canSubmitForReview) {
        this.canSubmitForReview = canSubmitForReview;
    }

    public boolean isCanReject() {
        return canReject;
    }

    public void setCanReject(boolean canReject) {
        this.canReject = canReject;
    }

    public boolean isShowOwnerBadge() {
        return showOwnerBadge;
    }

    public void setShowOwnerBadge(boolean showOwnerBadge) {
        this.showOwnerBadge = showOwnerBadge;
    }

    public void setLatitude(Integer latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Integer longitude) {
        this.longitude = longitude;
    }

    public boolean isCanUpdateRole() {
        return canUpdateRole;
    }

    public void setCanUpdateRole(boolean canUpdateRole) {
        this.canUpdateRole = canUpdateRole;
    }

    /**
     * Leaves the side image untouched.
     */
    public void fillRoomInfo(View view) {
        fillRoomInfo(view, false);
    }

    /**
     * The view must contain room_picture, room_picture_loading, name_textview, address_textview
     * and room_date, plus room_side_img when needSide is true; each is cast to the widget type it
     * is used as.
     */
    public void fillRoomInfo(View view, boolean needSide) {
        // The loader is handed both the ImageView and the ProgressBar for pictureUrl, using the
        // shared transaction image options.
        ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions, pictureUrl, (ImageView) view.findViewById(R.id.room_picture), (ProgressBar) view.findViewById(R.id.room_picture_loading));

        ((TextView) view.findViewById(R.id.name_textview)).setText(getName());
        ((TextView) view.findViewById(R.id.address_textview)).setText(getString(RoomEntity.ADDRESS_FULL_ID));

        // Uses getDate, so a closed room shows its closing date and an open room its creation
        // date.
        TextView roomDate = (TextView) view.findViewById(R.id.room_date);
        roomDate.setText(Helper.formatDate(UI.DATE_FORMAT, getDate()));

        if (needSide) {
            ImageView roomSideImg = (ImageView) view.findViewById(R.id.room_side_img);
            SideHelper.setSideImage(roomSideImg, side);
        }
    }

    public List<Side> getValidSides() {
        return validSides;
    }

    public void setValidSides(List<Side> validSides) {
        this.validSides = validSides;
    }

    public String getClosedReason() {
        return closedReason;
    }

    public void setClosedReason(String closedReason) {
        this.closedReason = closedReason;
    }

    public UnderReviewSubStatus getUnderReviewSubStatus() {
        return underReviewSubStatus;
    }

    public void setUnderReviewSubStatus(UnderReviewSubStatus underReviewSubStatus) {
        this.underReviewSubStatus = underReviewSubStatus;
    }

    public String getUnderReviewDescription() {
        return underReviewDescription;
    }

    public void setUnderReviewDescription(String underReviewDescription) {
        this.underReviewDescription = underReviewDescription;
    }

    public Date getUnderReviewDate() {
        return underReviewDate;
    }

    public void setUnderReviewDate(Date underReviewDate) {
        this.underReviewDate = underReviewDate;
    }

    public Boolean getUnderReviewAwaitingViewingOther() {
        return underReviewAwaitingViewingOther;
    }

    /**
     * true selects awaiting_other_review and false selects awaiting_my_review; both strings come
     * from the context held by ProfileEntity.
     */
    public String getUnderReviewAwaitingViewingOtherString() {
        return underReviewAwaitingViewingOther ? ProfileEntity.getContext().getString(R.string.awaiting_other_review) : ProfileEntity.getContext().getString(R.string.awaiting_my_review);
    }

    /**
     * The setter name differs from the field it writes, underReviewAwaitingViewingOther.
     */
    public void setUnderReviewAwaitingOtherUser(Boolean underReviewAwaitingViewingUser) {
        this.underReviewAwaitingViewingOther = underReviewAwaitingViewingUser;
    }

    public String getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(String taskListId) {
        this.taskListId = taskListId;
    }

    public String getTaskListName() {
        return taskListName;
    }

    public void setTaskListName(String taskListName) {
        this.taskListName = taskListName;
    }

    public boolean isCanViewTaskLists() {
        return canViewTaskLists;
    }

    public void setCanViewTaskLists(boolean canViewTaskLists) {
        this.canViewTaskLists = canViewTaskLists;
    }

    public boolean isCanAssignDocumentsToTaskList() {
        return canAssignDocumentsToTaskList;
    }

    public void setCanAssignDocumentsToTaskList(boolean canAssignDocumentsToTaskList) {
        this.canAssignDocumentsToTaskList = canAssignDocumentsToTaskList;
    }

    public boolean isCanSubmitTaskListForReview() {
        return canSubmitTaskListForReview;
    }

    public void setCanSubmitTaskListForReview(boolean canSubmitTaskListForReview) {
        this.canSubmitTaskListForReview = canSubmitTaskListForReview;
    }

    public boolean isCanApproveTaskList() {
        return canApproveTaskList;
    }

    public void setCanApproveTaskList(boolean canApproveTaskList) {
        this.canApproveTaskList = canApproveTaskList;
    }

    public boolean isCanRejectTaskList() {
        return canRejectTaskList;
    }

    public void setCanRejectTaskList(boolean canRejectTaskList) {
        this.canRejectTaskList = canRejectTaskList;
    }

    public boolean isCanModifyTaskList() {
        return canModifyTaskList;
    }

    public void setCanModifyTaskList(boolean canModifyTaskList) {
        this.canModifyTaskList = canModifyTaskList;
    }

    public boolean isCanAddTaskList() {
        return canAddTaskList;
    }

    public void setCanAddTaskList(boolean canAddTaskList) {
        this.canAddTaskList = canAddTaskList;
    }

    public boolean isCanRemoveTaskList() {
        return canRemoveTaskList;
    }

    public void setCanRemoveTaskList(boolean canRemoveTaskList) {
        this.canRemoveTaskList = canRemoveTaskList;
    }

    public String getCanRemoveSelf() {
        return canRemoveSelf;
    }

    public void setCanRemoveSelf(String canRemoveSelf) {
        this.canRemoveSelf = canRemoveSelf;
    }

    public Integer getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(Integer tasksCount) {
        this.tasksCount = tasksCount;
    }

    public ArrayList<UserEntity> getOwners() {
        return owners;
    }

    public void setOwners(ArrayList<UserEntity> owners) {
        this.owners = owners;
    }

    /**
     * Linear scan that stops at the first owner whose id equals userId; an empty list gives false.
     */
    public boolean isOwner(String userId) {
        boolean owner = false;

        for(UserEntity ownerEntity : owners) {
            if (ownerEntity.getId().equals(userId)) {
                owner = true;
                break;
            }
        }

        return owner;
    }

    public Date getExpectedClosingDate() {
        return expectedClosingDate;
    }

    public void setExpectedClosingDate(Date expectedClosingDate) {
        this.expectedClosingDate = expectedClosingDate;
    }

    /**
     * Same as the six-argument form with isTRHeader false.
     */
    public void fillRoomStatus(View statusLayout,
                               ImageView statusIcon,
                               TextView statusText,
                               TextView statusOwner,
                               boolean isList) {
        fillRoomStatus(statusLayout, statusIcon, statusText, statusOwner, isList, false);
    }

    public void fillRoomStatus(View statusLayout,
                               ImageView statusIcon,
                               TextView statusText,
                               TextView statusOwner,
                               boolean isList,
                               boolean isTRHeader) {
        // The banner is shown only for users who are not IndependentAgent, and only for two cases:
        // a Closed room with a non-empty closed reason, or an UnderReview room whose description
        // is not "Checklist" (case ignored). A null description also counts as not "Checklist". An
        // Active room always lands in the hiding branch.
        if ((UserData.getInstance().getUser().getUserType() != UserType.IndependentAgent) &&
                ((getRoomStatus() == RoomStatus.Closed && !StringUtils.isEmpty(getClosedReason())) ||
                        (getRoomStatus() == RoomStatus.UnderReview && !"Checklist".equalsIgnoreCase(getUnderReviewDescription())))) {
            // The layout goes through Helper.setVisibility, while the icon and text are set
            // directly; statusOwner's visibility is left alone in both branches.
            Helper.setVisibility(statusLayout, View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);

            if (getRoomStatus() == RoomStatus.Closed) {

                // The "Sold" test is case-sensitive. For example, a reason of "Sold" gives green
                // styling, while any reason without that substring gives red.
                boolean isGood = getClosedReason().contains("Sold");

                // List mode uses small icons and coloured text in the form "reason - date". When
                // isTRHeader is set, the enum name "Closed" replaces the reason.
                if (isList) {
                    statusIcon.setImageResource(isGood ? R.drawable.ico_status_closed_sm : R.drawable.ico_status_closed_lost_sm);
                    statusText.setText(String.format("%s - %s", isTRHeader ? RoomStatus.Closed.name() : getClosedReason(), UI.DATE_FORMAT.format(getClosedDate())));
                    statusText.setTextColor(isGood ?
                            ProfileEntity.getContext().getResources().getColor(R.color.green_zone) :
                            ProfileEntity.getContext().getResources().getColor(R.color.red_zone));
                } else {
                    // Detail mode puts the reason and date in separate views and colours the whole
                    // layout background instead of the text.
                    statusIcon.setImageResource(R.drawable.ico_status_closed_clear);
                    statusText.setText(getClosedReason());
                    if (statusOwner != null) {
                        statusOwner.setText(UI.DATE_FORMAT.format(getClosedDate()));
                    }
                    statusLayout.setBackgroundColor( isGood ?
                            ProfileEntity.getContext().getResources().getColor(R.color.green_zone) :
                            ProfileEntity.getContext().getResources().getColor(R.color.red_zone));

                }
            } else {
                // A null sub-status or review date becomes an empty string, so the list form can
                // read just " - " when both are missing.
                boolean isSubmitted = getUnderReviewSubStatus() == UnderReviewSubStatus.Submitted;
                String statusTextValue = getUnderReviewSubStatus() == null ? "" : getUnderReviewSubStatus().toString();
                String statusDateValue = getUnderReviewDate() == null ? "" : UI.DATE_FORMAT.format(getUnderReviewDate());

                // In list mode the text reads "sub-status - date". Only a Submitted room shown in
                // a header swaps the sub-status for the needs_review string.
                if (isList) {
                    statusText.setText(String.format("%s - %s", isSubmitted && isTRHeader ?
                            ProfileEntity.getContext().getResources().getString(R.string.needs_review) : statusTextValue, statusDateValue));
                    statusIcon.setImageResource(isSubmitted ? R.drawable.ico_status_sent_to : R.drawable.ico_status_alert_sm);
                    statusText.setTextColor(isSubmitted ?
                            ProfileEntity.getContext().getResources().getColor(R.color.blue_zone) :
                            ProfileEntity.getContext().getResources().getColor(R.color.red_zone));
                } else {
                    // Detail mode: white or clear icon, background colour instead of text colour,
                    // and the date goes to statusOwner when it exists.
                    statusIcon.setImageResource(isSubmitted ? R.drawable.ico_status_sent_to_white : R.drawable.ico_status_alert_clear);
                    statusText.setText(statusTextValue);
                    if (statusOwner != null) {
                        statusOwner.setText(statusDateValue);
                    }
                    statusLayout.setBackgroundColor(isSubmitted ?
                            ProfileEntity.getContext().getResources().getColor(R.color.blue_zone) :
                            ProfileEntity.getContext().getResources().getColor(R.color.red_zone));
                }
            }
        } else {
            // The hidden state undoes only what the shown state set visible; text, icon images and
            // colours keep their last values.
            Helper.setVisibility(statusLayout, View.GONE);
            statusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        }
    }

    public boolean isClosed() {
        return this.roomStatus == RoomStatus.Closed;
    }

}

/*
 * Holds one activity record as mutable fields set through setters. It also offers two derived
 * views: a display name that can append docuSignUserName, and image options chosen from
 * registered, actionType, userName and action. For Entity, getString returns null and the
 * ErrorMessage is simply stored.
 */
package com.draderio.core.entity;

import com.draderio.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ActivityEntity implements Entity {
    private String userName;
    private String actionDetail;
    private Date createdDate;
    private String documentName;
    private String action;
    private String actionType;
    private String userPicture;
    private String companyName;
    private ErrorMessage errorMessage;

    private IconType iconType;
    private Boolean registered;
    private UserPhotoId userPhotoId;
    private String docuSignUserName;
    private Side side;

    private String comment;
    private String iconSubType;

    public String getUserName() {
        return userName;
    }

    /**
     * Appends docuSignUserName in parentheses, with no space, only when it is non-empty and
     * differs from userName; e.g. userName "agent" and docuSignUserName "signer" give
     * "agent(signer)", while an empty or equal value returns userName unchanged.
     */
    public String getUserNameWithDocuSign() {
        String userNameWithDocuSign = userName;

        if(!StringUtils.isEmpty(docuSignUserName) && !docuSignUserName.equals(userName)) {
            userNameWithDocuSign += "(" + docuSignUserName + ")";
        }
        return userNameWithDocuSign;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getActionDetail() {
        return actionDetail;
    }

    public void setActionDetail(String actionDetail) {
        this.actionDetail = actionDetail;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String getString(int columnId) {
        return null;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }

    public IconType getIconType() {
        return iconType;
    }

    public Boolean isRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public UserPhotoId getUserPhotoId() {
        return userPhotoId;
    }

    public void setUserPhotoId(UserPhotoId userPhotoId) {
        this.userPhotoId = userPhotoId;
    }

    /**
     * Picks an integer userType and passes it to ImageLoaderHelper.getUserImageOptions. Requires
     * registered, actionType, userName and action to be non-null, since unboxing or calling
     * equals/startsWith on null throws NullPointerException.
     */
    public DisplayImageOptions getDisplayImageOptions(){
        // Later checks overwrite earlier ones, so their order decides the result; e.g.
        // unregistered with actionType "Received" and action "Emailed ..." goes 1, then 2, then 6.
        Integer userType = 1;
        // Unregistered users get 2, or 3 when actionType is exactly "Viewed"; registered users
        // keep 1 here.
        if(!registered){
            userType = 2;
            if(actionType.equals("Viewed"))
                userType = 3;
        }
        // Overrides the registration result whenever userName equals this literal exactly.
        if(userName.equals("DocuSign"))
            userType = 5;

        // Checked last, so a "Received" action starting with "Faxed" or "Emailed" wins even over
        // the userName case; with neither prefix the earlier value stays.
        if (actionType.equals("Received")){
            if(action.startsWith("Faxed"))
                userType = 4;
            if(action.startsWith("Emailed"))
                userType = 6;
        }

        return ImageLoaderHelper.getUserImageOptions(userType) ;
    }

    public String getDocuSignUserName() {
        return docuSignUserName;
    }

    public void setDocuSignUserName(String docuSignUserName) {
        this.docuSignUserName = docuSignUserName;
    }

    public String getIconSubType() {
        return iconSubType;

    }

    public void setIconSubType(String iconSubType) {
        this.iconSubType = iconSubType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }
}

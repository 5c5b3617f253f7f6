/*
 * Mutable bean for one envelope recipient, holding ids, name, routing order, e-mail message, role,
 * side, company, picture URL and registration state. Its only logic picks the image-loader options
 * for the recipient's picture, and it treats an unknown registration state the same as registered.
 */
package com.draderio.core.entity;

import com.draderio.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;

/**
 * A recipient of an envelope with its routing order, role and side.
 */
public class EnvelopeUserEntity implements Serializable {

    private String envelopeUserId;
    private String userId;
    private String typeId;
    private String userName;
    /**
     * This is an Integer, so it is null until set, and callers that unbox it must check for null
     * first.
     */
    private Integer routingOrder;
    private String emailMessage;
    /**
     * Role compares by id only, so this role equals any configuration Role with the same id. Java
     * serialization of this entity also requires the Role and Side objects it holds to be
     * serializable.
     */
    private Role role;
    private Side side;
    /**
     * This has three states: true, false, or null when setRegistered was never called or was
     * passed null.
     */
    private Boolean registered;
    private String companyName;
    private String pictureUrl;

    public String getEnvelopeUserId() {
        return envelopeUserId;
    }

    public void setEnvelopeUserId(String envelopeUserId) {
        this.envelopeUserId = envelopeUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getRoutingOrder() {
        return routingOrder;
    }

    public void setRoutingOrder(Integer routingOrder) {
        this.routingOrder = routingOrder;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * The placeholder picture tells registered users from invited ones.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        // !Boolean.FALSE.equals(registered) yields false only for Boolean.FALSE and true for both
        // true and null, and it never unboxes a null. Example: with registered null the call is
        // getUserImageOptions(true).
        return ImageLoaderHelper.getUserImageOptions(!Boolean.FALSE.equals(registered));
    }
}

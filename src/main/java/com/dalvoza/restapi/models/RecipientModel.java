/*
 * Carries one envelope recipient between the REST layer and the business Recipient object, in both
 * directions. The constructor copies identity, status, routing order and timestamps from a
 * Recipient. buildRecipient goes the other way into a new TempRecipient, and also carries the role
 * name, the tabs and the access-code status held in the nested authentication status. The nested
 * static classes give the JSON shape of that authentication result.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TempRecipient;

import java.util.Date;

/**
* Represents a recipient in a single envelope.
*/
public class RecipientModel {
    
    public java.util.Date declinedDateTime;
    public java.util.Date deliveredDateTime;

    public ErrorDetailsModel errorDetails;
    
    public java.util.Date sentDateTime;
    
    public java.util.Date signedDateTime;
    
    public RecipientAuthenticationStatus recipientAuthenticationStatus;

    public java.lang.String recipientId;

    public String roleName;

    public Recipient.Status status;

    public int routingOrder;

    public String accessCode;

    public String userId;

    public String note;

    public TabsModel tabs;

    public RecipientModel()
    {}

    /**
     * Leaves roleName, tabs and recipientAuthenticationStatus null, so a model made here and built
     * back gives a Recipient with no role name, tabs or access-code status.
     */
    public RecipientModel(Recipient r)
    {
        accessCode = r.getAccessCode();
        userId = r.getUserId();
        note = r.getNote();
        recipientId = r.getRecipientId();
        status = r.getStatus();
        routingOrder = r.getRoutingOrder();
        this.declinedDateTime = r.getDeclined();
        deliveredDateTime = r.getDelivered();
        this.sentDateTime = r.getSent();
        signedDateTime = r.getSigned();
    }

    /**
     * The caller chooses the recipient type; for example, SignerRecipientModel passes
     * Recipient.Type.Signer and then adds its client user id to the result.
     */
    public Recipient buildRecipient(com.dalvoza.bizobj.Recipient.Type type)
    {
        Recipient r = new TempRecipient();

        r.setEmail("");
        r.setAccessCode(this.accessCode);
        // Either level of the nested status may be missing, so the access-code status is set only
        // when both levels are present.
        if(this.recipientAuthenticationStatus != null && this.recipientAuthenticationStatus.accessCodeResult != null)
        {
            r.setAccessCodeStatus(this.recipientAuthenticationStatus.accessCodeResult.status);
        }
        r.setUserId(this.userId);
        r.setNote(this.note);
        r.setRecipientId(this.recipientId);
        r.setStatus(this.status);
        r.setRoutingOrder(this.routingOrder);
        r.setDeclined(this.declinedDateTime);
        r.setDelivered(this.deliveredDateTime);
        r.setSent(this.sentDateTime);
        r.setSigned(this.signedDateTime);

        r.setType(type);
        r.setRoleName(this.roleName);

        // Tabs are converted only when present; with no tabs object the recipient gets null tabs.
        r.setTabs((tabs == null) ? null : this.tabs.buildTabs());                                                                            
        return r;
    }
    
    public static class AccessCodeResult {
        public Date eventTimeStamp;
        public Recipient.AccessCodeStatus status;
    }
    
    public static class RecipientAuthenticationStatus {
        public AccessCodeResult accessCodeResult;
    }
    
    public static class EmailNotificationModel {
        String emailBody;
        String emailSubject;
        String supportedLanguage;
    }
    
    public static class PhoneAuthenticationModel {
        String recipMayProvideNumber;
        String recordVoicePrint;
        String validateRecipProvidedNumber;
    }
}

/*
 * Models an envelope of documents sent to recipients for signing, leaving the storage of every
 * field to subclasses through abstract accessors while deriving behaviour from them. The routing
 * logic asks the subclass to sort recipients and takes the first unfinished recipient's routing
 * order as current. That order splits recipients into completed, current and waiting groups and
 * files the envelope into a Folder.SearchType for a given user, which in turn decides whether that
 * user can sign. Further helpers pick the most relevant status date, test template support and
 * emptiness, and define equality by ID and template definition.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Abstraction of envelope
 */
public abstract class Envelope implements Parcelable
{
    public static final int MAX_ENVELOPE_SUBJECT_LENGTH = 100;
    /**
     * Equals 26,214,400, that is MAX_ENVELOPE_SIZE_IN_MB times 1024 times 1024, so the two
     * constants must change together.
     */
    public final static int MAX_ENVELOPE_SIZE = 25 * 1024 * 1024;
    public static final int MAX_ENVELOPE_SIZE_IN_MB = 25;
    /**
     * Status of envelope
     */
    public enum Status
    {
        CREATED, DELETED, SENT, DELIVERED, SIGNED, COMPLETED, DECLINED, VOIDED, TIMEDOUT, AUTHORITATIVECOPY, 
        TRANSFERCOMPLETED, TEMPLATE, CORRECT, AUTHFAILED;
    }
    
    public Envelope()
    {
    }
    
    /**
     * Copies each field through the subclass setters, so whether lists such as recipients and
     * documents are shared with env depends on those setters.
     */
    public Envelope(Envelope env)
    {
        setID(env.getID());
        setStatus(env.getStatus());
        setOwner(env.getOwner());
        setSenderName(env.getSenderName());
        setSenderEmail(env.getSenderEmail());
        setSenderCompany(env.getSenderCompany());
        setSenderUserId(env.getSenderUserId());
        setCreated(env.getCreated());
        setSent(env.getSent());
        setCompleted(env.getCompleted());
        setSubject(env.getSubject());
        setRecipients(env.getRecipients());
        setCustomFields(env.getCustomFields());
        setDocuments(env.getDocuments());
        setEnvelopeTemplateDefinition(env.getEnvelopeTemplateDefinition());
        setEmailBlurb(env.getEmailBlurb());
    }
    
    @Override
    public String toString()
    {
        // Formats as "sender: subject"; a null value appears as the text "null".
        return String.format("%s: %s", getSenderName(), getSubject());
    }
    
    @Override
    public int hashCode()
    {
        // Hashes only the ID, so equal envelopes, which must have equal IDs, hash alike; a null ID
        // gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getID() == null) ? 0 : getID().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two envelopes are equal when both the ID and the template definition match, with null
        // matching only null; instances of different Envelope subclasses can be equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Envelope))
            return false;
        Envelope other = (Envelope) obj;
        if (getID() == null)
        {
            if (other.getID() != null)
                return false;
        }
        else if (!getID().equals(other.getID()))
            return false;
        
        if(getEnvelopeTemplateDefinition() == null) {
            if (other.getEnvelopeTemplateDefinition() != null)
                return false;
        }
        else if (!getEnvelopeTemplateDefinition().equals(other.getEnvelopeTemplateDefinition()))
            return false;
        
        return true;
    }

    public boolean isInProcess()
    {
        // Only SENT and DELIVERED count as in process; every other status, including CREATED, does
        // not.
        return getStatus() == Envelope.Status.SENT || getStatus() == Envelope.Status.DELIVERED;
    }

    // Get the current routing order from recipient level
    public int getCurrentRoutingOrder()
    {  
        // Stays 1 when there are no recipients, or when every recipient has SIGNED, COMPLETED or
        // DECLINED status.
        int currentRouting = 1;
        // Sort recipients by routing order
        sortRecipients();
        // After sortRecipients, the first recipient not SIGNED, COMPLETED or DECLINED decides;
        // with routing orders 1 (COMPLETED), 2 (SENT), 3, the result is 2.
        for (Recipient recipient : getRecipients())
        {
            if (recipient.getStatus() != Recipient.Status.SIGNED && 
                    recipient.getStatus() != Recipient.Status.COMPLETED &&
                    recipient.getStatus() != Recipient.Status.DECLINED)
            { 
                currentRouting = recipient.getRoutingOrder();
                break; 
            }
        }
        
        return currentRouting;
    }
    
    // Get a sorted list of the recipients
    public EnumMap<RecipientSection, List<Recipient>> getSortedRecipientsForUser(User usr, boolean fulldispatch)
    {
        // Only COMPLETED recipients go to COMPLETED; SIGNED or DECLINED recipients in another
        // routing order go to WAITING. With fulldispatch true, a current-order recipient is
        // CURRENT only if it is usr or has a client user id, otherwise WAITING. For example, with
        // current order 2, another person at order 2 without a client user id is WAITING under
        // full dispatch but CURRENT without it.
        EnumMap<RecipientSection,List<Recipient>> la = new EnumMap<Envelope.RecipientSection, List<Recipient>>(RecipientSection.class);
        // getCurrentRoutingOrder calls sortRecipients before the loop below reads getRecipients.
        int currentrouting = getCurrentRoutingOrder();
        List<Recipient> completedList = new ArrayList<Recipient>();
        List<Recipient> currentList = new ArrayList<Recipient>();
        List<Recipient> waitingList = new ArrayList<Recipient>();
        for (Recipient recipient : getRecipients())
        {
            if (recipient.getStatus() == Recipient.Status.COMPLETED)
                completedList.add(recipient);                
            else if(recipient.getRoutingOrder() == currentrouting && (!fulldispatch || (recipient.isUser(usr) || recipient.getClientUserId() != null)))
                currentList.add(recipient);
            else
                waitingList.add(recipient);
        }
        la.put(RecipientSection.COMPLETED, completedList);
        la.put(RecipientSection.CURRENT, currentList);
        la.put(RecipientSection.WAITING, waitingList);
        return la;
    }
    
    public boolean canSignWithUser(User user)
    {
        
        // The user can sign only when the envelope files as awaiting their signature or as hosted
        // signing.
        Folder.SearchType searchType = getFolderSearchType(user);
        
        return searchType == Folder.SearchType.AWAITING_MY_SIGNATURE 
                || searchType == Folder.SearchType.HOSTED_SIGNING;
    }

    // Determines the folder this envelope belongs to for the given user
    public Folder.SearchType getFolderSearchType(User forUser)
    {
        // Statuses are tested in order: CREATED is a draft, COMPLETED is completed, VOIDED,
        // DECLINED and AUTHFAILED are canceled, and SENT or DELIVERED trigger the recipient scan.
        // Every other status, such as TIMEDOUT or TEMPLATE, falls through to OUT_FOR_SIGNATURE.
        if (getStatus() == Envelope.Status.CREATED)
        {
            return Folder.SearchType.DRAFTS;
        }
        else if (getStatus() == Envelope.Status.COMPLETED)
        {
            return Folder.SearchType.COMPLETED;
        }
        else if (getStatus() == Envelope.Status.VOIDED || getStatus() == Envelope.Status.DECLINED || getStatus() == Envelope.Status.AUTHFAILED)
        {
            return Folder.SearchType.CANCELED;
        }
        else if (isInProcess())
        {
            Folder.SearchType returnValue = null;
            int currentRoutingOrder = getCurrentRoutingOrder();

            // A non-in-person role for forUser overrides anything found earlier. An in-person role
            // for forUser, or another recipient with a client user id, sets HOSTED_SIGNING only
            // while nothing is set yet. So a hosted recipient followed by forUser as a regular
            // signer yields AWAITING_MY_SIGNATURE.
            for (Recipient r : getRecipients())
            {
                // Current recipients with InProcess Statuses only
                if (r.getRoutingOrder() == currentRoutingOrder && r.isInProcess())
                {
                    if (r.isUser(forUser))
                    {
                        if (r.getType() != Recipient.Type.InPersonSigner)
                        {
                            // Signing as myself takes precedence
                            returnValue = Folder.SearchType.AWAITING_MY_SIGNATURE;
                        }
                        else if (returnValue == null)
                        {
                            // My current recipient is hosted signing
                            returnValue = Folder.SearchType.HOSTED_SIGNING;
                        }
                    }
                    else if (returnValue == null && r.getClientUserId() != null)
                    {
                        // Recipient is not me but has a client user id, so it is signed hosted
                        returnValue = Folder.SearchType.HOSTED_SIGNING;
                    }
                }
            }

            // If still null we didn't match anything
            if (returnValue != null)
                return returnValue;
        }
        // Everything else goes here
        return Folder.SearchType.OUT_FOR_SIGNATURE;   
    }
    

    public Date getDeclined()
    {
        // Returns the first non-null declined date in recipient-list order, or null when there are
        // no recipients or none declined.
        Date ret = null;
        if (getRecipients() != null)
        {
            for (Recipient recipient : getRecipients())
            {
                if (recipient.getDeclined() != null)
                {
                    ret = recipient.getDeclined();
                    break;
                }
            }
        }
        return ret;
    }
    
    public Date getStatusChangedDate()
    {
        // Prefers the completed date, then declined, then sent, then created, and is null only
        // when all four are null; a sent envelope that was then declined reports its declined
        // date.
        return getCompleted() != null ? getCompleted() : (getDeclined() != null ? getDeclined() : (getSent() != null ? getSent() : (getCreated() != null ? getCreated() : null)));
    }
    
    public abstract Date getCompleted();
    public abstract Date getCreated();
    public abstract void setCreated(Date created);
    public abstract Date getSent();
    public abstract void setSent(Date sent);
    public abstract void setID(UUID uuid);
    public abstract UUID getID();
    public abstract void setCompleted(Date completedDate);
    public abstract void setSubject(String subject);
    public abstract String getSubject();
    public abstract Status getStatus();
    public abstract void setStatus(Status status);
    public abstract void setOwner(String userid);
    public abstract String getOwner();
    public abstract List<? extends Recipient> getRecipients();
    public abstract void setRecipients(List<? extends Recipient> newRecipients);
    public abstract void setSenderName(String name);
    public abstract String getSenderName();
    public abstract void setSenderEmail(String name);
    public abstract String getSenderEmail();
    public abstract void setSenderUserId(String name);
    public abstract void setSenderCompany(String company);
    public abstract String getSenderCompany();
    public abstract String getSenderUserId();
    public abstract List<? extends CustomField> getCustomFields();
    public abstract void setCustomFields(List<? extends CustomField> customFields);
    public abstract List<? extends Document> getDocuments();
    public abstract void setDocuments(List<? extends Document> documents);
    public abstract TemplateDefinition getEnvelopeTemplateDefinition();
    public abstract void setEnvelopeTemplateDefinition(TemplateDefinition etd);
    public abstract boolean addDocument(Document docToCopy);
    public abstract boolean deleteDocument(Document value);
    public abstract Document deleteDocument(int value);
    public abstract boolean addDocument(int position, Document docToCopy);
    public abstract boolean addRecipient(Recipient toAdd);
    public abstract boolean deleteRecipient(Recipient value);
    public abstract Recipient deleteRecipient(int value);
    public abstract boolean addCustomField(CustomField field);
    public abstract boolean deleteCustomField(CustomField value);
    public abstract CustomField deleteCustomField(int value);
    public abstract boolean isEnableWetSign();
    public abstract void setEnableWetSign(boolean isEnabled);
    public abstract boolean isAuthoritativeCopy();
    public abstract void setAuthoritativeCopy(boolean isAC);
    public abstract boolean isAsynchronous();
    public abstract void setAsynchronous(boolean isAsynch);
    public abstract String getSigningLocation();
    public abstract void setSigningLocation(String location);
    public abstract boolean isEnforceSignerVisibility();
    public abstract void setEnforceSignerVisibility(boolean value);
    public abstract boolean isAllowReassign();
    public abstract void setAllowReassign(boolean value);
    public abstract String getEmailBlurb();
    public abstract void setEmailBlurb(String emailBlurb);
    
    /** Type of Recipient Sorting Object */
    public enum RecipientSection
    {
        COMPLETED, CURRENT, WAITING
    }
    
    public boolean isTemplateSupported()
    {
        // Supported only with at least one document and one recipient, and only when every
        // recipient has a non-empty role name; one recipient without a role makes the whole
        // envelope unsupported.
        boolean supported = false;
        if(getDocuments().size() >= 1 && getRecipients().size() >= 1){
            supported = true;
            for(Recipient r : getRecipients()){
                if(r.getRoleName() == null || r.getRoleName().isEmpty()){
                    supported = false; //not supported for now
                    break;
                }
            }
        }
        return supported;
    }
    
    /**
     * Called by getCurrentRoutingOrder before it scans recipients; the subclass decides the order
     * that scan relies on.
     */
    protected abstract void sortRecipients();
    
    public String getFirstDocName(){  
        // Null when the envelope is empty or has no documents; the extra document checks cover
        // envelopes that have recipients but no documents, which isEmpty does not count as empty.
        return !isEmpty() && getDocuments() != null && getDocuments().size() > 0 ? getDocuments().get(0).getSubjectCompatibleDocName() : null;    
    }
    
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }
    
    /**
     * Returns empty status based on default criteria
     * 
     * @return true if the envelope has neither documents nor recipients
     */
    public boolean isEmpty()
    {
        boolean result = false;
        // An envelope with recipients but no documents, or with documents but no recipients, is
        // not empty.
        if((getDocuments() == null || getDocuments().isEmpty()) && (getRecipients() == null || getRecipients().isEmpty()))
        {
            result = true;
        }
        return result;
    }
}

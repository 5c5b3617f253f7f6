/*
 * Builds a list of envelopes from a SAX parse, each with its owner, users, documents and
 * activities. A Root element sets the success flag. While the flag is false only Error elements
 * are recorded; while it is true each Envelope element creates a new entity, and User, Document
 * and Activity elements attach to whichever envelope was created last. Child elements therefore
 * rely on following their Envelope in document order, and getEntity returns the list once parsing
 * ends.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeStatus;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserEntity;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EnvelopeHandler extends EntityHandler<EnvelopeArrayList>{

    private static final String TAG = EnvelopeHandler.class.getSimpleName();

    private EnvelopeArrayList envelopes;

    /**
     * Starts at the false field default and init leaves it there, so nothing but Error is read
     * until a Root reports success.
     */
    protected boolean success;

    /**
     * Holds the most recent envelope, or the placeholder made by a Document element; the User,
     * Document and Activity branches add to its lists, so this state carries across startElement
     * calls.
     */
    EnvelopeEntity envelopeEntity;

    @Override
    public void init() {
        envelopes = new EnvelopeArrayList();
        envelopes.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {
        // Branches are tested in order, so Root is always handled first, Error is honoured only
        // while success is false, and the item elements only while it is true.
        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, envelopes);
        }else if(success && "Envelope".equals(localName)){
            String envelopeId = atts.getValue("EnvelopeId");
            String envelopeName = atts.getValue("EnvelopeName");
            Boolean isOwner = getBooleanAttribute(atts, "IsOwner", false);
            String ownerName = atts.getValue("OwnerName");
            if(StringUtils.isEmpty(ownerName)){
                ownerName = atts.getValue("OwnerFirstName") + " " + atts.getValue("OwnerLastName");
            }
            String emailSubject = atts.getValue("EmailSubject");
            String emailMessage = atts.getValue("EmailMessage");

            // Both dates are parsed with DATE_TIME_FORMAT inherited from EntityHandler.
            Date createdDate = getDateAttribute(atts, "CreatedDate", DATE_TIME_FORMAT);
            Date completedDate = getDateAttribute(atts, "CompletedDate", DATE_TIME_FORMAT);

            Integer statusDisplayOrder = getIntegerAttribute(atts, "StatusDisplayOrder", 0);
            Boolean isNew = getBooleanAttribute(atts, "IsNew", false);
            // Enum.valueOf needs the exact constant name: an unknown StatusCode throws
            // IllegalArgumentException and a missing one throws NullPointerException, and either
            // stops the parse, unlike the guarded Side lookup below.
            EnvelopeStatus envelopeStatus = EnvelopeStatus.valueOf(atts.getValue("StatusCode"));
            String statusMessage = atts.getValue("StatusMessage");
            String statusDescription = atts.getValue("StatusDescription");
            Integer documentCount = getIntegerAttribute(atts,"DocumentCount", 0 );
            Integer peopleCount = getIntegerAttribute(atts,"UserCount",0);
            String ownerFirstName = atts.getValue("OwnerFirstName");
            String ownerLastName = atts.getValue("OwnerLastName");
            String ownerCompanyName = atts.getValue("OwnerCompanyName");
            String ownerUserId = atts.getValue("OwnerUserId");
            String ownerPictureUrl = atts.getValue("OwnerPictureUrl");

            envelopeEntity = new EnvelopeEntity();
            envelopeEntity.setId(envelopeId);
            envelopeEntity.setName(envelopeName);
            envelopeEntity.setIsOwner(isOwner);
            UserEntity owner = new UserEntity();
            owner.setFirstName(ownerFirstName);
            owner.setLastName(ownerLastName);
            owner.setCompanyName(ownerCompanyName);
            owner.setId(ownerUserId);
            owner.setPictureUrl(ownerPictureUrl);
            envelopeEntity.setOwner(owner);

            envelopeEntity.setEmailSubject(emailSubject);
            envelopeEntity.setEmailMessage(emailMessage);
            envelopeEntity.setCreatedDate(createdDate);
            envelopeEntity.setCompletedDate(completedDate);
            envelopeEntity.setStatusDisplayOrder(statusDisplayOrder);
            envelopeEntity.setEnvelopeStatus(envelopeStatus);
            envelopeEntity.setStatusMessage(statusMessage);
            envelopeEntity.setStatusDescription(statusDescription);
            envelopeEntity.setNew(isNew);

            // Fresh empty lists are attached here so the later User, Document and Activity
            // branches can add to them without null checks.
            envelopeEntity.setEnvelopeUsers(new ArrayList<EnvelopeUserEntity>());
            envelopeEntity.setEnvelopeDocuments(new ArrayList<EnvelopeDocumentEntity>());
            envelopeEntity.setEnvelopeActivities(new ArrayList<ActivityEntity>());

            // These counts come from attributes, not from the sizes of the child lists, so they
            // can differ from what the parse actually attaches.
            envelopeEntity.setPeopleCount(peopleCount);
            envelopeEntity.setDocumentCount(documentCount);

            envelopes.add(envelopeEntity);

        }else if(success && "User".equals(localName)){
            EnvelopeUserEntity envelopeUserEntity = new EnvelopeUserEntity();
            envelopeUserEntity.setEnvelopeUserId(atts.getValue("EnvelopeUserId"));
            envelopeUserEntity.setUserId(atts.getValue("UserId"));
            envelopeUserEntity.setTypeId(atts.getValue("TypeId"));
            envelopeUserEntity.setUserName(atts.getValue("UserName"));
            // RoutingOrder is required: Integer.valueOf throws NumberFormatException when it is
            // absent or not a whole number, so "2" gives 2 but "" fails.
            envelopeUserEntity.setRoutingOrder(Integer.valueOf(atts.getValue("RoutingOrder")));
            envelopeUserEntity.setEmailMessage(atts.getValue("EmailMessage"));
            Role role = new Role();
            role.setName(atts.getValue("RoleName"));
            envelopeUserEntity.setRole(role);
            // Unknown or missing side values leave the side unset
            Side side = null;
            try{
                side = Side.valueOf(atts.getValue("Side"));
            }catch (Exception e){}

            envelopeUserEntity.setSide(side);
            Boolean registered = getBooleanAttribute(atts, "IsRegistered", false);
            envelopeUserEntity.setRegistered(registered);
            envelopeUserEntity.setCompanyName(atts.getValue("CompanyName"));
            envelopeUserEntity.setPictureUrl(atts.getValue("PictureUrl"));
            // Adds to the users list of the last Envelope seen, so it relies on an Envelope
            // element having come first.
            envelopeEntity.getEnvelopeUsers().add(envelopeUserEntity);
        }else if(success && "Document".equals(localName)){
            EnvelopeDocumentEntity documentEntity = new EnvelopeDocumentEntity();
            documentEntity.setEnvelopeDocumentId(atts.getValue("EnvelopeUserId"));
            documentEntity.setDocumentId(atts.getValue("DocumentId"));
            documentEntity.setDocumentName(atts.getValue("DocumentName"));
            // Position is parsed the same way as RoutingOrder and fails the parse if it is absent
            // or non-numeric.
            documentEntity.setPosition(Integer.valueOf(atts.getValue("Position")));
            documentEntity.setOwnerName(atts.getValue("OwnerName"));
            documentEntity.setThumbnailUrl(atts.getValue("ThumbnailUrl"));
            documentEntity.setPreTagged(getBooleanAttribute(atts, "PreTagged", false));

            // Documents may come without an enclosing Envelope element
            if(envelopeEntity == null){
                // The placeholder gets only a documents list and no id or name; later Document
                // elements reuse it because the field is now set.
                envelopeEntity = new EnvelopeEntity();
                envelopes.add(envelopeEntity);
                envelopeEntity.setEnvelopeDocuments(new ArrayList<EnvelopeDocumentEntity>());
            }

            envelopeEntity.getEnvelopeDocuments().add(documentEntity);
        }else if(success && "Activity".equals(localName)){
            ActivityEntity activityEntity = new ActivityEntity();
            // TypeId is stored as the action type, the same attribute the User branch stores as
            // its type id.
            activityEntity.setActionType(atts.getValue("TypeId"));
            Date createdDate = getDateAttribute(atts, "CreatedDate", DATE_TIME_FORMAT);
            activityEntity.setCreatedDate(createdDate);
            activityEntity.setUserName(atts.getValue("UserName"));
            activityEntity.setCompanyName(atts.getValue("CompanyName"));
            activityEntity.setUserPicture(atts.getValue("PictureUrl"));
            activityEntity.setDocuSignUserName(atts.getValue("DocuSignUserName"));
            Boolean registered = getBooleanAttribute(atts, "IsRegistered", false);
            activityEntity.setRegistered(registered);
            // Adds to the activities list that the Envelope branch created for the current
            // envelope.
            envelopeEntity.getEnvelopeActivities().add(activityEntity);
        }
    }

    /**
     * Returns the same list instance that was built during parsing, including any placeholder
     * envelope.
     */
    @Override
    public EnvelopeArrayList getEntity() {
        return envelopes;
    }


}

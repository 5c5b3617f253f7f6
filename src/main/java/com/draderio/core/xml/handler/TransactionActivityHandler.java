/*
 * Builds a flat list of activity entries from a SAX stream: init creates the empty result,
 * startElement turns each Activity element into one entity appended in document order, and
 * getEntity returns that same list. A Root element sets the outcome flag, and that flag decides
 * the rest. While it is false, Error elements go to setError and Activity elements are skipped;
 * once it is true, only Activity elements are read. No element depends on an earlier one except
 * through Root, so no current-item state is kept.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.TransactionActivityEntity;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Specific SaxHandler for the xml class ArrayListEntity <TransactionActivityEntity>
 * 
 * @see com.draderio.core.entity.ArrayListEntity
 */
public class TransactionActivityHandler extends EntityHandler<ArrayListEntity<TransactionActivityEntity>> {

    private ArrayListEntity<TransactionActivityEntity> activityList;
    /**
     * False on a fresh handler, so Activity elements arriving before a successful Root are
     * skipped, and the result stays empty if Root is missing or unsuccessful.
     */
    protected boolean success;

    /**
     * Only the list is replaced; success keeps the value an earlier parse left.
     */
    @Override
    public void init() {
        activityList = new ArrayListEntity<TransactionActivityEntity>();
        activityList.setErrorMessage(new ErrorMessage());
    }

    /**
     * Receive notification of the start of an element.
     * 
     * @param uri
     * @param localName
     * @param name
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);
        } else if (!success && ("Error".equals(localName))) {
            setError(attributes, activityList);
        } else if (success && "Activity".equals(localName)) {
            // Each Activity is filled entirely from its own attributes and appended at the end, so
            // list order follows document order.
            TransactionActivityEntity transactionActivityEntity = new TransactionActivityEntity();
            transactionActivityEntity.setActivityId(attributes.getValue("ActivityId"));
            transactionActivityEntity.setDetailType(attributes.getValue("DetailType"));
            // Activity dates, including ApprovedDate and RejectedDate below, are parsed with
            // DATE_TIME_FORMAT.
            transactionActivityEntity.setDate(getDateAttribute(attributes, "Date", DATE_TIME_FORMAT));
            transactionActivityEntity.setTitle(attributes.getValue("Title"));
            transactionActivityEntity.setAction(attributes.getValue("Action"));
            // A missing or empty IconType gives null rather than the IconType.other fallback. Only
            // a non-empty value reaches getEnumAttribute, which is passed IconType.other as its
            // default.
            if (StringUtils.isEmpty(attributes.getValue("IconType"))) {
                transactionActivityEntity.setIconType(null);
            } else {
                transactionActivityEntity.setIconType(getEnumAttribute(attributes, "IconType", IconType.class, IconType.other));
            }
            transactionActivityEntity.setIconSubType(attributes.getValue("IconSubType"));
            transactionActivityEntity.setUserPictureUrl(attributes.getValue("UserPictureUrl"));
            transactionActivityEntity.setUserName(attributes.getValue("UserName"));
            transactionActivityEntity.setCompanyName(attributes.getValue("CompanyName"));
            transactionActivityEntity.setRoleName(attributes.getValue("RoleName"));
            transactionActivityEntity.setComments(attributes.getValue("Comments"));
            transactionActivityEntity.setOwnerFullName(attributes.getValue("OwnerFullName"));
            transactionActivityEntity.setAddress1(attributes.getValue("Address1"));
            transactionActivityEntity.setAddress2(attributes.getValue("Address2"));
            transactionActivityEntity.setCity(attributes.getValue("City"));
            transactionActivityEntity.setStateId(attributes.getValue("StateId"));
            transactionActivityEntity.setPostalCode(attributes.getValue("PostalCode"));
            transactionActivityEntity.setCountryId(attributes.getValue("CountryId"));
            transactionActivityEntity.setRoomPictureUrl(attributes.getValue("RoomPictureUrl"));
            transactionActivityEntity.setTaskListName(attributes.getValue("TaskListName"));
            transactionActivityEntity.setTaskName(attributes.getValue("TaskName"));
            transactionActivityEntity.setApprovedDate(getDateAttribute(attributes, "ApprovedDate", DATE_TIME_FORMAT));
            transactionActivityEntity.setRejectedDate(getDateAttribute(attributes, "RejectedDate", DATE_TIME_FORMAT));
            transactionActivityEntity.setHasRequiredItems(getBooleanAttribute(attributes, "HasRequiredItems", false));
            // Counts pass 0 as the fallback to getIntegerAttribute, and the boolean flags pass
            // false.
            transactionActivityEntity.setRequiredCount(getIntegerAttribute(attributes, "RequiredCount", 0));
            transactionActivityEntity.setRequiredAndAssignedCount(getIntegerAttribute(attributes, "RequiredAndAssignedCount", 0));
            transactionActivityEntity.setOptionalCount(getIntegerAttribute(attributes, "OptionalCount", 0));
            transactionActivityEntity.setOptionalAndAssignedCount(getIntegerAttribute(attributes, "OptionalAndAssignedCount", 0));
            transactionActivityEntity.setDocumentName(attributes.getValue("DocumentName"));
            transactionActivityEntity.setTaskText(attributes.getValue("TaskText"));
            transactionActivityEntity.setStatusDescription(attributes.getValue("StatusDescription"));
            transactionActivityEntity.setRequiresApproval(getBooleanAttribute(attributes, "RequiresApproval", false));

            activityList.add(transactionActivityEntity);
        }
    }

    @Override
    public ArrayListEntity<TransactionActivityEntity> getEntity() {
        // Returns the live list filled by startElement, not a copy.
        return activityList;
    }
}

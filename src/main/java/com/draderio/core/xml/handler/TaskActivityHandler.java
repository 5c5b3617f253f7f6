/*
 * Builds the activity list of a response. After a successful Root, each Activity element becomes
 * one TransactionActivityEntity, appended in document order. After a failed Root, Error elements
 * go to the error holder made in init. Most fields are copied as raw strings, while the user name
 * is joined from two parts and the icon type, date, registration flag and side are converted with
 * defaults.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ActivityArrayList;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.TransactionActivityEntity;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskActivityHandler extends EntityHandler<ActivityList> {

  private static final String TAG = TaskActivityHandler.class.getSimpleName();

  private ActivityList activityList;

  /**
   * Default false until Root is read, so Activity elements before Root are skipped.
   */
  protected boolean success;

  @Override
  public void init() {
    activityList = new ActivityArrayList();
    activityList.setErrorMessage(new ErrorMessage());
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    if ("Root".equals(localName)) {
      success = setSuccess(attributes);
    } else if (!success && "Error".equals(localName)) {
      setError(attributes, activityList);
    } else if (success && "Activity".equals(localName)) {
      TransactionActivityEntity activityEntity = new TransactionActivityEntity();
      activityEntity.setAction(attributes.getValue("Action"));
      activityEntity.setActionType(attributes.getValue("ActionType"));
      activityEntity.setActionDetail(attributes.getValue("ActionDetail"));
      // A missing name part is left out, e.g. "Ann" when there is no last name.
      activityEntity.setUserName((StringUtils.defaultString(attributes.getValue("UserFirstName")) + " "
          + StringUtils.defaultString(attributes.getValue("UserLastName"))).trim());
      activityEntity.setUserPictureUrl(attributes.getValue("UserPictureUrl"));
      activityEntity.setDocumentName(attributes.getValue("DocumentName"));
      IconType iconType = IconType.other;
      // A missing DocumentIconTypeId gives null, and valueOf throws for null or an unknown name,
      // so in either case iconType stays IconType.other.
      try {
        String value = attributes.getValue("DocumentIconTypeId");
        iconType = IconType.valueOf(value);
      } catch (Exception e) {
        // NOP
      }
      activityEntity.setIconType(iconType);
      activityEntity.setCreatedDate(getDateAttribute(attributes, "CreatedDate", DATE_TIME_FORMAT));
      // Attribute and setter names differ in several places: UserCompanyName feeds companyName,
      // Comment feeds comments and DocumentOwnerName feeds ownerFullName.
      activityEntity.setCompanyName(attributes.getValue("UserCompanyName"));
      activityEntity.setRegistered(getBooleanAttribute(attributes, "IsRegistered", false));
      activityEntity.setComments(attributes.getValue("Comment"));
      // Null is the default, so an absent or unmatched UserSide leaves the activity without a
      // side.
      activityEntity.setSide(getEnumAttribute(attributes, "UserSide", Side.class, null));
      activityEntity.setTaskText(attributes.getValue("TaskText"));
      activityEntity.setDocumentPlaceholderText(attributes.getValue("DocumentPlaceholderText"));
      activityEntity.setOwnerFullName(attributes.getValue("DocumentOwnerName"));
      activityEntity.setTitle(attributes.getValue("Title"));
      // Entities are appended in the order their Activity elements appear, and getEntity returns
      // this same list.
      activityList.add(activityEntity);
    }
  }

  @Override
  public ActivityList getEntity() {
    return activityList;
  }

}

/*
 * Turns a rooms response into a list of RoomEntity objects with their owners, using SAX
 * start-element events. The Root element's result gates the rest. On failure, only Error elements
 * are read into the list's error holder. On success, each Room element reads its attributes,
 * resolves its role and valid sides, and is appended, and each Owner element that follows is added
 * to the owners of the last Room. A RoomEntity given to the constructor is filled in place instead
 * of a new one.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UnderReviewSubStatus;
import com.draderio.core.entity.UserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoomsHandler extends EntityHandler<RoomList> {

  private static final String TAG = RoomsHandler.class.getSimpleName();

  private RoomList rooms;

  /**
   * The room most recently read, kept so later Owner elements can be attached to it.
   */
  private RoomEntity room;

  /**
   * An optional target from the caller. When it is non-null, every Room element writes into and
   * appends this same instance, so after several Room elements the list repeats it and it holds
   * the last one's values.
   */
  private RoomEntity roomEntity;

  protected boolean success;

  public RoomsHandler(RoomEntity roomEntity) {
    this.roomEntity = roomEntity;
  }

  @Override
  public void init() {
    rooms = new RoomArrayList();
    rooms.setErrorMessage(new ErrorMessage());
  }


  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException, RuntimeException {
    // success is false until Root is read, so Room and Owner elements can only be taken after a
    // successful Root.
    if ("Root".equals(localName)) {
      success = setSuccess(attributes);
    } else if (!success && "Error".equals(localName)) {
      setError(attributes, rooms);
    } else if (success && "Room".equals(localName)) {

      String roomId = attributes.getValue("RoomId");
      String address1 = attributes.getValue("Address1");
      String address2 = attributes.getValue("Address2");
      String city = attributes.getValue("City");
      String stateId = attributes.getValue("StateId");
      String postalCode = attributes.getValue("PostalCode");
      String countryId = attributes.getValue("CountryId");

      // Degrees are scaled to integer millionths, e.g. Latitude 40.7128 times 1E6 is 40712800.0,
      // which Math.round turns into the long 40712800 and intValue narrows to int.
      // Double.parseDouble throws on a missing or non-numeric attribute, and that exception leaves
      // startElement.
      Integer latitude =
          Long.valueOf(Math.round(Double.parseDouble(attributes.getValue("Latitude")) * 1E6))
              .intValue();
      Integer longitude =
          Long.valueOf(Math.round(Double.parseDouble(attributes.getValue("Longitude")) * 1E6))
              .intValue();

      // SortDate and ExpectedClosingDate are read with DATE_FORMAT, while ClosedDate, CreatedDate
      // and UnderReviewDate use DATE_TIME_FORMAT.
      Date sortDate = getDateAttribute(attributes, "SortDate", DATE_FORMAT);
      Date closedDate = getDateAttribute(attributes, "ClosedDate", DATE_TIME_FORMAT);
      Date createdDate = getDateAttribute(attributes, "CreatedDate", DATE_TIME_FORMAT);
      String ownerFirstName = attributes.getValue("OwnerFirstName");
      String ownerLastName = attributes.getValue("OwnerLastName");
      String ownerCompanyName = attributes.getValue("OwnerCompanyName");
      String ownerUserId = attributes.getValue("OwnerUserId");
      String ownerPictureUrl = attributes.getValue("OwnerPictureUrl");
      String sortStreet = attributes.getValue("SortStreet");
      String pictureFileName = attributes.getValue("PictureFileName");
      String pictureUrl = attributes.getValue("PictureUrl");
      boolean canEnter = getBooleanAttribute(attributes, "CanEnter", false);
      boolean canDelete = getBooleanAttribute(attributes, "CanDelete", false);
      boolean canUpdate = getBooleanAttribute(attributes, "CanUpdate", false);
      boolean canOpen = getBooleanAttribute(attributes, "CanOpen", false);
      boolean canClose = getBooleanAttribute(attributes, "CanClose", false);
      boolean isNew = getBooleanAttribute(attributes, "IsNew", false);

      Side side = null;
      // Side.valueOf throws for a null or unknown name, and the catch leaves side null instead of
      // failing the whole element.
      try {
        side = Side.valueOf(attributes.getValue("Side"));
      } catch (Exception e) {
        // NOP;
      }

      String roleId = attributes.getValue("RoleId");
      String roleName = attributes.getValue("RoleName");

      // A role that ConfigInfo knows for this country and role id is used. Otherwise a Role is
      // built from the RoleId and RoleName attributes alone.
      Role roleObj = ConfigInfo.getRole(countryId, roleId);
      if (roleObj == null) {
        roleObj = new Role();
        roleObj.setId(roleId);
        roleObj.setName(roleName);
      }

      // Missing counts become 0 here, and a negative count from the response is skipped further
      // down.
      Integer documentCount = getIntegerAttribute(attributes, "DocumentCount", 0);
      Integer userCount = getIntegerAttribute(attributes, "UserCount", 0);
      Integer envelopesCount = getIntegerAttribute(attributes, "EnvelopeCount", 0);
      Integer tasksCount = getIntegerAttribute(attributes, "TaskCount", 0);

      String zipFormTransactionId = attributes.getValue("ZipFormTransactionId");
      String zipFormUserName = attributes.getValue("ZipFormUserName");

      RoomStatus status = null;
      // Same pattern as Side: a missing or unknown Status leaves status null.
      try {
        status = RoomStatus.valueOf(attributes.getValue("Status"));
      } catch (Exception e) {
        // NOP;
      }

      boolean canManage = getBooleanAttribute(attributes, "CanManage", false);

      boolean canDeleteDocuments = getBooleanAttribute(attributes, "CanDeleteDocuments", false);

      boolean canUpdateSide = getBooleanAttribute(attributes, "CanUpdateSide", false);
      boolean canUpdateRole = getBooleanAttribute(attributes, "CanUpdateRole", false);

      boolean canSubmitForReview = getBooleanAttribute(attributes, "CanSubmitForReview", false);
      boolean canReject = getBooleanAttribute(attributes, "CanReject", false);
      boolean showOwnerBadge = getBooleanAttribute(attributes, "ShowOwnerBadge", false);

      // Stays empty when ValidSideIds is absent, since commons-lang split returns null for a null
      // input.
      List<Side> sides = new ArrayList<Side>();
      String sidesString = attributes.getValue("ValidSideIds");
      // commons-lang split treats adjacent commas as one separator, so no empty tokens reach the
      // loop.
      String[] strings = StringUtils.split(sidesString, ",");

      if (strings != null) {
        for (String sideT : strings) {
          // Each token must match a Side constant exactly. Otherwise Side.valueOf throws
          // IllegalArgumentException out of startElement, unlike the single Side attribute, whose
          // failure is caught.
          sides.add(Side.valueOf(sideT));
        }
      }

      room = new RoomEntity();

      // Switching to the caller's instance here means every setter below overwrites that object's
      // fields.
      if (roomEntity != null) {
        room = roomEntity;
      }

      room.setId(roomId);
      room.setName(attributes.getValue("RoomName"));
      room.setAddress1(address1);
      room.setAddress2(address2);
      room.setCity(city);
      room.setStateId(stateId);
      room.setPostalCode(postalCode);
      room.setCountryId(countryId);
      room.setLatitude(latitude);
      room.setLongitude(longitude);
      room.setPictureFileName(pictureFileName);
      room.setSortDate(sortDate);
      room.setSortStreet(sortStreet);
      // A negative count skips its setter and leaves the room's earlier value, e.g. UserCount "-1"
      // on a reused roomEntity keeps its old user count.
      if (userCount >= 0)
        room.setUserCount(userCount);
      if (documentCount >= 0)
        room.setDocumentsCount(documentCount);
      if (tasksCount >= 0)
        room.setTasksCount(tasksCount);
      if (envelopesCount >= 0)
        room.setEnvelopesCount(envelopesCount);
      room.setZipFormTransactionId(zipFormTransactionId);
      room.setZipFormUserName(zipFormUserName);
      room.setNew(isNew);
      room.setRole(roleObj);

      room.setSide(side);

      room.setCreatedDate(createdDate);
      room.setClosedDate(closedDate);
      room.setExpectedClosingDate(getDateAttribute(attributes, "ExpectedClosingDate", DATE_FORMAT));
      room.setPictureUrl(pictureUrl);
      room.setCanEnter(canEnter);
      room.setCanOpen(canOpen);
      room.setCanClose(canClose);
      room.setCanDelete(canDelete);
      room.setCanUpdate(canUpdate);
      room.setRoomStatus(status);
      room.setCanManage(canManage);
      room.setCanDeleteDocuments(canDeleteDocuments);
      room.setCanUpdateSide(canUpdateSide);
      room.setCanUpdateRole(canUpdateRole);
      room.setCanSubmitForReview(canSubmitForReview);
      room.setCanReject(canReject);
      room.setShowOwnerBadge(showOwnerBadge);

      room.setZipFormUserName(zipFormUserName);
      room.setZipFormTransactionId(zipFormTransactionId);
      room.setRoomStatus(status);
      room.setCanManage(canManage);
      room.setCanDeleteDocuments(canDeleteDocuments);
      room.setCanUpdateSide(canUpdateSide);
      room.setCanSubmitForReview(canSubmitForReview);
      room.setCanReject(canReject);
      room.setShowOwnerBadge(showOwnerBadge);

      room.setValidSides(sides);

      room.setClosedReason(attributes.getValue("ClosedReason"));

      room.setUnderReviewSubStatus(getEnumAttribute(attributes, "UnderReviewSubStatus",
          UnderReviewSubStatus.class, null));
      room.setUnderReviewDescription(attributes.getValue("UnderReviewDescription"));
      room.setUnderReviewDate(getDateAttribute(attributes, "UnderReviewDate", DATE_TIME_FORMAT));
      // The value is inverted: it is true unless the response says the viewing user is the one
      // awaited, so a missing attribute yields true.
      room.setUnderReviewAwaitingOtherUser(!getBooleanAttribute(attributes, "UnderReviewAwaitingViewingUser", false));

      room.setCanViewTaskLists(getBooleanAttribute(attributes, "CanViewTaskLists", false));
      room.setCanAssignDocumentsToTaskList(getBooleanAttribute(attributes, "CanAssignDocumentsToTaskList", false));
      room.setCanSubmitTaskListForReview(getBooleanAttribute(attributes, "CanSubmitTaskListForReview", false));
      room.setCanApproveTaskList(getBooleanAttribute(attributes, "CanApproveTaskList", false));
      room.setCanRejectTaskList(getBooleanAttribute(attributes, "CanRejectTaskList", false));
      room.setCanModifyTaskList(getBooleanAttribute(attributes, "CanModifyTaskList", false));
      room.setCanAddTaskList(getBooleanAttribute(attributes, "CanAddTaskList", false));
      room.setCanRemoveTaskList(getBooleanAttribute(attributes, "CanRemoveTaskList", false));

      // Stored as a string, with "false" as the default when the attribute is absent.
      room.setCanRemoveSelf(getStringAttribute(attributes, "CanRemoveSelf", "false"));

      // A fresh owner list for each Room, so the Owner elements below attach only to this room. On
      // a reused roomEntity this replaces its earlier owners.
      room.setOwners(new ArrayList<UserEntity>());

      rooms.add(room);
    } else if (success && "Owner".equals(localName)) {
      // Missing owner attributes become empty strings rather than null.
      UserEntity ownerEntity = new UserEntity();
      ownerEntity.setId(getStringAttribute(attributes, "UserId", ""));
      ownerEntity.setFirstName(getStringAttribute(attributes, "FirstName", ""));
      ownerEntity.setLastName(getStringAttribute(attributes, "LastName", ""));
      ownerEntity.setEmail(getStringAttribute(attributes, "Email", ""));
      ownerEntity.setCompanyName(getStringAttribute(attributes, "CompanyName", ""));
      ownerEntity.setPictureUrl(getStringAttribute(attributes, "PictureUrl", ""));

      // room is null before the first Room element, so an Owner element appearing earlier raises
      // NullPointerException here.
      room.getOwners().add(ownerEntity);
    }
  }

  @Override
  public RoomList getEntity() {
    return rooms;
  }

}

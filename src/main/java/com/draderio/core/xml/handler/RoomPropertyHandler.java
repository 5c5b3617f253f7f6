/*
 * Collects room properties from a SAX response. After a successful Root, each Property element
 * appends one Property. After a failed Root, Error elements fill the error holder created in init.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.PropertyArrayList;
import com.draderio.core.entity.RoomPropertyList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoomPropertyHandler extends EntityHandler<RoomPropertyList> {


  private RoomPropertyList roomPropertyList;

  protected boolean success;

  @Override
  public void init() {
    roomPropertyList = new PropertyArrayList();
    roomPropertyList.setErrorMessage(new ErrorMessage());
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException, RuntimeException {
    if ("Root".equals(localName)) {
      success = setSuccess(attributes);
    } else if (!success && "Error".equals(localName)) {
      setError(attributes, roomPropertyList);
    } else if (success && "Property".equals(localName)) {
      String id = attributes.getValue("Id");
      boolean canUpdateSide = getBooleanAttribute(attributes, "CanUpdate", false);
      String value = attributes.getValue("Value");
      // ValidSideIds is kept as the raw attribute string, unlike RoomsHandler, which splits the
      // same attribute into a list of sides.
      String validSideIds = attributes.getValue("ValidSideIds");
      boolean hideInViewMode = getBooleanAttribute(attributes, "HideInViewMode", false);

      // The constructor takes id, the CanUpdate flag, value, the HideInViewMode flag and then the
      // side ids, which is not the order the attributes are read in above.
      roomPropertyList.add(new Property(id, canUpdateSide, value, hideInViewMode, validSideIds));
    }
  }

  @Override
  public RoomPropertyList getEntity() {
    return roomPropertyList;
  }
}

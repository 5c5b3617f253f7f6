/*
 * Collects room templates from a SAX response, appending one entity per RoomTemplate element with
 * its id, name and side. Unlike the sibling handlers, it ignores the Root result. Any Error
 * element marks failure and stops later templates from being collected, while templates read
 * before it stay in the list.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.RoomTemplateEntity;
import com.draderio.core.entity.Side;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoomTemplateHandler extends EntityHandler<ArrayListEntity<RoomTemplateEntity>> {

  private ArrayListEntity<RoomTemplateEntity> entityList;

  protected boolean success;

  @Override
  public void init() {
    entityList = new ArrayListEntity<RoomTemplateEntity>();
    entityList.setErrorMessage(new ErrorMessage());
    // success starts true and an Error element clears it, so RoomTemplate elements are
    // collected only while no Error has been read.
    success = true;
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    // Root attributes are not examined here, so success depends only on whether an Error element
    // has appeared.
    if ("Root".equals(localName)) {
      // NOP
    } else if ("Error".equals(localName)) {
      success = false;
      setError(attributes, entityList);
    } else if (success && "RoomTemplate".equals(localName)) {
      RoomTemplateEntity roomTemplateEntity = new RoomTemplateEntity();
      roomTemplateEntity.setId(attributes.getValue("Id"));
      roomTemplateEntity.setName(attributes.getValue("Name"));
      // Null is the default, so an absent or unmatched SideId leaves the template without a side.
      roomTemplateEntity.setSide(getEnumAttribute(attributes, "SideId", Side.class, null));

      entityList.add(roomTemplateEntity);
    }
  }

  @Override
  public ArrayListEntity<RoomTemplateEntity> getEntity() {
    return entityList;
  }
}

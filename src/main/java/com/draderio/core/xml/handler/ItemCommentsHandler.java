/*
 * Collects item comments from a SAX parse into a list entity. The result from the Root element
 * decides whether later elements are recorded on the list as an Error or read as Comment entries;
 * each Comment becomes one ItemCommentsEntity, appended in document order and returned by
 * getEntity.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ItemCommentsEntity;
import com.draderio.core.entity.Side;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemCommentsHandler extends EntityHandler<ArrayListEntity<ItemCommentsEntity>>{

    private ArrayListEntity<ItemCommentsEntity> commentsList;

    protected boolean success;

    @Override
    public void init() {
        commentsList = new ArrayListEntity<ItemCommentsEntity>();
        commentsList.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {
        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, commentsList);
        }else if(success && "Comment".equals(localName)){
            ItemCommentsEntity itemCommentsEntity = new ItemCommentsEntity();
            // Text attributes are read through getStringAttribute with an empty-string default,
            // except UserPictureUrl, which passes null as its default.
            itemCommentsEntity.setAction(getStringAttribute(atts, "Action", ""));
            itemCommentsEntity.setActionColor(getStringAttribute(atts, "ActionColor", ""));
            itemCommentsEntity.setComment(getStringAttribute(atts, "Comment", ""));
            itemCommentsEntity.setDate(getDateAttribute(atts, "Date", DATE_TIME_FORMAT));
            // Side goes through getEnumAttribute with Side.class and a null default instead of a
            // direct Enum.valueOf call.
            itemCommentsEntity.setSide(getEnumAttribute(atts, "Side", Side.class, null));
            itemCommentsEntity.setUserName(getStringAttribute(atts, "UserName", ""));
            itemCommentsEntity.setUserPictureUrl(getStringAttribute(atts, "UserPictureUrl", null));

            commentsList.add(itemCommentsEntity);
        }
    }

    @Override
    public ArrayListEntity<ItemCommentsEntity> getEntity() {
        return commentsList;
    }
}

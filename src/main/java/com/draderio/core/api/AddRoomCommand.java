/*
 * Builds the request that creates a room from edited configuration properties, an owning agent or
 * office, and an optional room template. The constructor only stores its inputs and leaves
 * requestArguments empty, so when CommonCommand.execute asks for a body it falls through to the
 * getBody override below. A RoomsHandler parses the reply into a RoomList.
 */
package com.draderio.core.api;

import android.content.ContentValues;

import com.draderio.R;
import com.draderio.core.entity.Office;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomTemplateEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.core.xml.handler.RoomsHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AddRoomCommand extends CommonCommand<RoomList> {

    private ArrayList<Property> updatedConfigProperties;
    private UserEntity agent;
    private Office office;
    private RoomTemplateEntity roomTemplateEntity;

    public AddRoomCommand(UserEntity agent, Office office,
                          ArrayList<Property> updatedConfigProperties,
                          RoomTemplateEntity roomTemplateEntity) {
        this.updatedConfigProperties = updatedConfigProperties;
        this.agent = agent;
        this.office = office;
        this.roomTemplateEntity = roomTemplateEntity;
        // The handler is built with no room, unlike CloseRoomCommand, which passes in the room it
        // closes.
        entityHandler = new RoomsHandler(null);
    }

    @Override
    public String getBody() {
        // Holds one property part per property and stays empty for an empty list; the list itself
        // must not be null.
        String requestProperty = "";

        /** Add Additional Property **/
        for (Property item : updatedConfigProperties) {
            ContentValues propertyAttributes = new ContentValues();
            propertyAttributes.put("Id", item.getId());
            propertyAttributes.put("Value", item.getValue());
            requestProperty += context.getString(R.string.property_part_request, EntityHandler.createAttribute(propertyAttributes));
        }

        // Every property was already sent as a property part above, and those with one of these
        // ids are also copied into the attributes; a repeated id keeps its last value because put
        // replaces the earlier one.
        for (Property item : updatedConfigProperties) {
            if (item.getId().equals("RoomName")) {
                requestArguments.put("RoomName", item.getValue());
            }
            if (item.getId().equals("Address1")) {
                requestArguments.put("Address1", item.getValue());
            }
            if (item.getId().equals("Address2")) {
                requestArguments.put("Address2", item.getValue());
            }
            if (item.getId().equals("City")) {
                requestArguments.put("City", item.getValue());
            }
            if (item.getId().equals("StateId")) {
                requestArguments.put("StateId", item.getValue());
            }
            if (item.getId().equals("PostalCode")) {
                requestArguments.put("PostalCode", item.getValue());
            }
            if (item.getId().equals("CountryId")) {
                requestArguments.put("CountryId", item.getValue());
            }
            // The id SideId is sent under the key Side, e.g. SideId=2 becomes Side=2.
            if (item.getId().equals("SideId")) {
                requestArguments.put("Side", item.getValue());
            }
            if (item.getId().equals("RoleId")) {
                requestArguments.put("RoleId", item.getValue());
            }
        }

        // The agent wins over the office: with both set only AgentId is sent, and with neither no
        // owner attribute is sent.
        if (agent != null) {

            requestArguments.put("AgentId", agent.getId());

        } else if (office != null) {

            requestArguments.put("OfficeId", office.getOfficeId());
        }

        // StringUtils.isEmpty treats null and the empty string alike, so a template without an id
        // is left out.
        if (roomTemplateEntity != null && !StringUtils.isEmpty(roomTemplateEntity.getId())) {

            requestArguments.put("RoomTemplateId", roomTemplateEntity.getId());

        }
        // The attributes were written into requestArguments, so a later execute on the same
        // instance finds the map non-empty and builds a plain common_request body without the
        // property parts.
        return context.getString(R.string.common_additional_request, EntityHandler.createAttribute(requestArguments), requestProperty);
    }

}

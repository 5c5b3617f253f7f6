/*
 * Requests the envelopes in a room by its id; EnvelopeHandler parses them into an
 * EnvelopeArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.xml.handler.EnvelopeHandler;

public class GetEnvelopesInRoomCommand extends CommonCommand<EnvelopeArrayList> {

    public GetEnvelopesInRoomCommand(String roomId){

        requestArguments.put("RoomId", roomId);
        entityHandler = new EnvelopeHandler();

    }
}

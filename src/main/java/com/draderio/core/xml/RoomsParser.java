/*
 * Parses a room list response into a RoomList through a RoomsHandler built from the template
 * RoomEntity given at construction; parsing failures are wrapped in ParserException.
 */
package com.draderio.core.xml;

import android.util.Xml;

import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.exceptions.ParserException;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.core.xml.handler.RoomsHandler;

import java.io.InputStream;

/**
 * Parse rooms list.
 *
 */
public class RoomsParser extends SaxParser<RoomList> {
    private RoomEntity roomEntity;

    public RoomsParser(InputStream inputStream, RoomEntity templateEntity){
        super(inputStream);
        this.roomEntity = templateEntity;
    }

    @Override
    public RoomList parse() throws ParserException {
        // A new handler is created on each call, so repeated parse calls share no handler state,
        // unlike CommonParser, which keeps one handler.
        EntityHandler<RoomList> handler = new RoomsHandler(roomEntity);
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            throw new ParserException(e);
        }
        return handler.getEntity();
    }

}

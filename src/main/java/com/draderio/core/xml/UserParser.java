/*
 * Parses a user response with a UserHandler and reduces the resulting list to a single UserEntity.
 * The session id and error message held on the list are copied onto that entity.
 */
package com.draderio.core.xml;

import android.util.Xml;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.exceptions.ParserException;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.core.xml.handler.UserHandler;

import java.io.InputStream;

public class UserParser extends SaxParser<UserEntity> {

    public UserParser(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public UserEntity parse() throws ParserException {
        EntityHandler<UserArrayList> handler = new UserHandler();
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            throw new ParserException(e);
        }
        final UserArrayList userList = handler.getEntity();
        UserEntity userEntity;
        // An empty list still yields a blank UserEntity, so the session id and error message can
        // be returned; when several users are present, only index 0 is kept.
        if (userList.isEmpty()){
            userEntity = new UserEntity();
        } else {
            userEntity = userList.get(0);
        }
        userEntity.setSessionId(userList.getSessionId());
        userEntity.setErrorMessage(userList.getErrorMessage());
        return userEntity;
    }

}

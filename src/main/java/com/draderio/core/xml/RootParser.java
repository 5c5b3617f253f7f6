/*
 * Binds CommonParser to a RootHandler, so parse returns the RootEntity that handler builds.
 */
package com.draderio.core.xml;

import com.draderio.core.entity.RootEntity;
import com.draderio.core.xml.handler.RootHandler;

import java.io.InputStream;

public class RootParser extends CommonParser<RootEntity> {

    public RootParser(InputStream inputStream) {
        super(inputStream, new RootHandler());
    }

}

/*
 * Generic SAX parser: it feeds the stream as UTF-8 through the handler given at construction and
 * returns the entity that handler built.
 */
package com.draderio.core.xml;

import android.util.Xml;

import com.draderio.core.exceptions.ParserException;
import com.draderio.core.xml.handler.EntityHandler;

import java.io.InputStream;

/**
 * Parse basic schema elements into entity with help EntityHandler.
 *
 */
public class CommonParser<T> extends SaxParser<T> {

    /**
     * The same handler instance serves every call to parse on this parser.
     */
    EntityHandler<T> handler;

    public CommonParser(InputStream inputStream, EntityHandler<T> handler){
        super(inputStream);
        this.handler = handler;
    }

    @Override
    public T parse() throws ParserException {
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            // Any exception from parsing, I/O included, is rethrown as ParserException.
            throw new ParserException(e);
        }
        return handler.getEntity();
    }

}

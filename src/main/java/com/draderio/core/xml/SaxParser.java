package com.draderio.core.xml;

import com.draderio.core.exceptions.ParserException;

import java.io.InputStream;

/**
 * The base parser class. Which parses xml file using SAX
 * (Simple API for XML) elements.
 *
 */
public abstract class SaxParser<T> extends BaseParser<T> {

    public SaxParser(InputStream inputStream){
        super(inputStream);
    }

    /**
     * Subclasses read inputStream, as set in the constructor or by setInputStream.
     */
    public abstract T parse() throws ParserException;

}

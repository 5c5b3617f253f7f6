/*
 * Contract for producing one result from input, failing with ParserException.
 */
package com.draderio.core.xml;

import com.draderio.core.exceptions.ParserException;

public interface Parser<T> {

    public T parse() throws ParserException;

}

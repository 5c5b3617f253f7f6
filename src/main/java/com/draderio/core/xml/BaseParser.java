/*
 * Holds the input stream every parser reads; subclasses use the protected field directly, and the
 * setter lets a parser read another stream.
 */
package com.draderio.core.xml;

import java.io.InputStream;

public abstract class BaseParser<T> implements Parser<T>{
    protected InputStream inputStream;

    protected BaseParser(InputStream inputStream){
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}

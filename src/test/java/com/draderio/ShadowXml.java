/*
 * Robolectric shadow of Xml.parse that runs the JDK's SAX parser instead: a namespace-aware reader
 * is built on each call, given the caller's ContentHandler, and fed the stream under the requested
 * encoding.
 */
package com.draderio;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Host part: Android parses SAX through its native Expat, which Robolectric's runtime lacks;
 * this hands Xml.parse to the JDK's SAX parser.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            // Xml.Encoding names use underscores, so UTF_8 becomes the charset name UTF-8 that SAX
            // expects.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Parser setup failure is wrapped so callers see only the declared SAXException.
            throw new SAXException(e);
        }
    }
}

/*
 * Wraps one KXmlParser for the whole life of the object. Each setInput restarts it on a new
 * reader, and setup errors surface as IOException, as they do in MailParser.
 */
package com.sina.free.sm.pro.parser.xml;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/** ParserResult on kXML2's pull parser. */
public class XmlReader implements ParserResult {
    private final KXmlParser parser = new KXmlParser();

    public void setInput(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }

    public XmlPullParser getParser() {
        return parser;
    }
}

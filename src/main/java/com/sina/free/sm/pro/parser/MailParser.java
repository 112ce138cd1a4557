/*
 * Builds a kDOM tree from a ParserResult's pull parser. The createElement override makes every
 * element in the tree an XmlElement, which is why getResult can cast the root.
 */
package com.sina.free.sm.pro.parser;

import com.sina.free.sm.pro.parser.xml.ParserResult;
import com.sina.free.sm.pro.xml.XmlElement;

import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Reads a response's XML record into a tree of XmlElement. */
public class MailParser extends Document {

    @Override
    public XmlElement createElement(String namespace, String name) {
        return new XmlElement().createElement(namespace, name);
    }

    public void parse(ParserResult reader) throws IOException {
        try {
            parse(reader.getParser());
        } catch (XmlPullParserException e) {
            // Parse errors are rethrown as an IOException carrying the message text, so callers
            // handle one exception type; the original cause is not kept.
            throw new IOException(e.toString());
        }
    }

    /** The mxml root element. */
    public XmlElement getResult() {
        return (XmlElement) getRootElement();
    }
}

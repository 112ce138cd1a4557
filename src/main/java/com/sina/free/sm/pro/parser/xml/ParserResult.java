/*
 * setInput feeds the reader for one record, and getParser hands the positioned parser to
 * MailParser.parse.
 */
package com.sina.free.sm.pro.parser.xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.Reader;

/** A pull parser over one XML record of a response. */
public interface ParserResult {
    void setInput(Reader reader) throws IOException;

    XmlPullParser getParser();
}

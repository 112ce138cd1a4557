/*
 * Builds a Fetch request in three steps: addType creates the type element, addIdentity appends
 * identity elements under it, and addPart attaches part elements to the identity whose value
 * matches an account. Each step looks up what the step before it created, so the calls must come
 * in that order.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.xml.XmlElement;

public class FetchRequest extends XmlRequest {

    public FetchRequest() {
        super();
        addRequest();
        setOperation("Fetch");
    }

    public void addIdentity(String account) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement ident = type.createElement(null, "identity");
        ident.setAttribute(null, "value", account);
        type.addChild(2, ident);
    }

    /**
     * Adds a part to every identity whose value equals account, and to none when nothing matches.
     * position is sent when offset or length is non-zero, and length only when it is non-zero:
     * offset 0 and length 500 give position="0" length="500", while 0 and 0 send neither.
     */
    public void addPart(String account, String id, String position, long offset, long length, boolean full) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        int identCount = type.getChildCount();
        for (int i = 0; i < identCount; ++i) {
            XmlElement ident = (XmlElement) type.getChild(i);
            if (ident.getName().equals("identity")) {
                String atr = ident.getAttributeValue(null, "value");
                if (atr.equals(account)) {
                    XmlElement part = ident.createElement(null, "part");
                    part.setAttribute(null, "value", id);
                    if (position != null && position.length() != 0) {
                        part.setAttribute(null, "order", position);
                    }
                    if (offset != 0 || length != 0) {
                        part.setAttribute(null, "position", String.valueOf(offset));
                    }
                    if (length != 0) {
                        part.setAttribute(null, "length", String.valueOf(length));
                    }
                    part.setAttribute(null, "html", String.valueOf(full));
                    ident.addChild(2, part);
                }
            }
        }
    }

    public void addType(String value) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.createElement(null, "type");
        type.setAttribute(null, "value", value);
        request.addChild(2, type);
    }
}

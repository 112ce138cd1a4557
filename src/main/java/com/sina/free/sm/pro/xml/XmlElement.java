/*
 * Extends kXML2's kdom Element so that every element created through it is again an XmlElement,
 * which the casts in getElement, child and childAt depend on. Input nulls are absorbed: a null
 * namespace becomes empty, a null attribute value is dropped and a null child becomes empty text.
 * toBytes writes the element and its subtree as UTF-8, and toString decodes those same bytes.
 */
package com.sina.free.sm.pro.xml;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An element of the protocol's XML, on kXML2's DOM. Requests build it with the kdom calls; the parsers read it
 * with child/text/childAt, where text is an attribute and only element children are counted.
 */
public class XmlElement extends Element {

    @Override
    public XmlElement createElement(String namespace, String name) {
        XmlElement element = new XmlElement();
        // A null namespace is stored as empty, so the element never carries a null namespace, and
        // child(null, name) still finds it because a null argument skips the namespace test.
        element.setNamespace(namespace == null ? "" : namespace);
        element.setName(name);
        return element;
    }

    public XmlElement create(String namespace, String name) {
        return createElement(namespace, name);
    }

    @Override
    public XmlElement getElement(String namespace, String name) {
        // The cast holds only while the child was made by an XmlElement's createElement; a plain
        // kdom Element would throw ClassCastException.
        return (XmlElement) super.getElement(namespace, name);
    }

    /** A null value leaves the attribute out. */
    @Override
    public void setAttribute(String namespace, String name, String value) {
        if (value != null) {
            super.setAttribute(namespace, name, value);
        }
    }

    /** A null text child is written as empty text. */
    @Override
    public void addChild(int type, Object child) {
        super.addChild(type, child == null ? "" : child);
    }

    /** The first child element with this name, or null. */
    public XmlElement child(String namespace, String name) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getType(i) == ELEMENT) {
                Element e = getElement(i);
                // A null namespace matches any namespace; a null name throws NullPointerException.
                if (name.equals(e.getName()) && (namespace == null || namespace.equals(e.getNamespace()))) {
                    return (XmlElement) e;
                }
            }
        }
        return null;
    }

    /** The attribute's value, or null. */
    public String text(String namespace, String name) {
        return getAttributeValue(namespace, name);
    }

    public int childCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getType(i) == ELEMENT) {
                count++;
            }
        }
        return count;
    }

    /** The index-th child element. */
    public XmlElement childAt(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // index is decremented only on element children: for children text, a, b, childAt(1)
            // skips the text, takes index from 1 to 0 on a, then returns b. An index past the last
            // element returns null.
            if (getType(i) == ELEMENT && index-- == 0) {
                return (XmlElement) getElement(i);
            }
        }
        return null;
    }

    public String name() {
        return getName();
    }

    /** The text child at index, or null when there is none. */
    public String textAt(int index) {
        // This index counts every child, text or element, so its numbering differs from childAt's.
        return index < getChildCount() ? getText(index) : null;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            KXmlSerializer serializer = new KXmlSerializer();
            serializer.setOutput(out, "UTF-8");
            // write emits this element with its subtree, and flush pushes the buffered output into
            // the byte stream before it is read.
            write(serializer);
            serializer.flush();
        } catch (IOException e) {
            // The target is an in-memory stream, so an IOException is wrapped unchecked instead of
            // being declared.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        try {
            return new String(toBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Base for protocol requests: root holds the XML tree that toString renders, and attachments
 * starts as an empty list.
 */
package com.sina.free.sm.pro.update;

import com.sina.free.sm.pro.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议请求
 */
public abstract class RequestBase {

    /**
     * 根节点
     */
    public XmlElement root;

    /**
     * 请求附件
     */
    public List attachments = new ArrayList();

    @Override
    public String toString() {
        return root.toString();
    }
}

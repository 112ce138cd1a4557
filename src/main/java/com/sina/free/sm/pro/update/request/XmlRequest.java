/*
 * Base for every XML request: the constructor creates an mxml root with version 2.1, addRequest
 * adds the request element, setOperation labels it, and subclasses fill it in. buildPacket
 * serializes the tree, frames it with any attachments and encrypts the result with the given pass.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.support.CipherUtil;
import com.sina.free.sm.pro.update.RequestBase;
import com.sina.free.sm.pro.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class XmlRequest extends RequestBase {

    private final String tag = XmlRequest.class.getName();

    public XmlRequest() {
        super();
        root = new XmlElement().createElement(null, "mxml");
        root.setAttribute(null, "version", "2.1");
    }

    /**
     * 增加请求实体
     * (子节点类型：2 为元素，4 为文本)
     */
    public void addRequest() {
        XmlElement request = root.createElement(null, "request");
        root.addChild(2, request);
    }

    /**
     * 设置请求的 Operation
     */
    public void setOperation(String operation) {
        // addRequest must have run first, since this looks up the request element.
        XmlElement request = root.getElement(null, "request");
        request.setAttribute(null, "operation", operation);
    }

    /**
     * Maps null to an empty string and trims any other value.
     */
    protected String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * 创建发送数据包
     */
    public byte[] buildPacket(String pass) {
        byte body[] = root.toBytes();
        int bodyLen = body.length;
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bas);
        int attachLen = attachments.size();
        try {
            /*前六个字节固定为"SM    "
            并包含附件个数，内容长度
			2个字节类型 1 内容数据
			2个字节(恒定值为0)
			2个字节(保留字)
			4个字节长度
			内容*/
            ds.write("SM    ".getBytes());
            // The count includes the XML body itself, so two attachments write 3.
            ds.writeInt(attachLen + 1);
            // 10 covers the three shorts and the int length that come before the body, so a
            // 200-byte body writes 210.
            ds.writeInt(10 + bodyLen);
            ds.writeShort(1);
            ds.writeShort(0);
            ds.writeShort(0);
            ds.writeInt(bodyLen);
            ds.write(body);
            for (int index = 0; index < attachLen; ++index) {
                // Type 3 marks an attachment section; each entry of attachments must be a byte
                // array or the cast fails.
                ds.writeShort(3);
                ds.writeShort(0);
                ds.writeShort(0);
                byte attach[] = (byte[]) attachments.get(index);
                ds.writeInt(attach.length);
                ds.write(attach);
            }
        } catch (Exception es) {
        }
        byte[] full = bas.toByteArray();
        return CipherUtil.encrypt(full, pass);
    }
}

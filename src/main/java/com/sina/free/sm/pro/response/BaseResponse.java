/*
 * Holds a reply's XML tree, rooted at a fresh mxml element, and reads the error fields of its
 * response element. Subclasses reuse these accessors after taking over another response's tree.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.xml.XmlElement;
import com.sina.free.sm.pro.update.RequestBase;

public class BaseResponse extends RequestBase {
	public int resultCount;

	public BaseResponse() {
		this.root = new XmlElement().create(null, "mxml");
    }

	public String getDescription() {
		XmlElement child = root.child(null, "response");
		String desc = child != null ? child.text(null, "description") : null;
		return desc == null ? "" : desc;
	}

    /**
     * Returns -1 when there is no response element, 0 when it has no errorcode, and otherwise the
     * parsed code. A non-numeric code throws.
     */
    public int getErrorCode() {
        XmlElement response = root.child(null, "response");
        if (response == null) {
            return -1;
        }
        String errorCode = response.text(null, "errorcode");
        return errorCode == null ? 0 : Integer.valueOf(errorCode);
    }

	/**
	 * Null means code 0. The -1 case also yields an exception.
	 */
	public ProtocolException getError() {
		int code = getErrorCode();
		return code == 0 ? null : new ProtocolException(code, getDescription());
	}
}

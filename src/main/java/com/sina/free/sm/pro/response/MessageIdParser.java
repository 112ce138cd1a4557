/*
 * Lists the identity text of each message child of response, in document order, and skips other
 * tags.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.xml.XmlElement;

import java.util.ArrayList;

public class MessageIdParser extends BaseResponse {
    public MessageIdParser(BaseResponse response) {
        root = response.root;
    }

    public ArrayList getMessageIdentities() {
		ArrayList ret = new ArrayList();
		XmlElement root2 = root.child(null, "response");
		// The response element must exist. A response without message children gives an empty
		// list.
		int count = root2.childCount();
		for (int i = 0; i < count; i++) {
			XmlElement child = (XmlElement) root2.childAt(i);
			if (child.name().equals("message")) {
				ret.add(child.text(null, "identity"));
			}
		}
		return ret;
    }
}

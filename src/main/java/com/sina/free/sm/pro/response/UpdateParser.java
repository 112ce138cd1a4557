/*
 * Collects the text at index 0 of each update child of response, in document order.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class UpdateParser extends BaseResponse {
	public UpdateParser(BaseResponse response) {
		root = response.root;
	}

	public List getUpdates() {
		List ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		// The response element must exist. Other tags are skipped, and no update children gives an
		// empty list.
		int count = response.childCount();
		for (int i = 0; i < count; i++) {
			XmlElement child = (XmlElement) response.childAt(i);
			if (child.name().equals("update")) {
				ret.add(child.textAt(0));
			}
		}
		return ret;
	}
}

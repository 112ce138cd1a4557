/*
 * Reports whether a reply offers an upgrade, and reads its url.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.xml.XmlElement;

public class UpgradeParser extends BaseResponse {
    public UpgradeParser(BaseResponse response){
    	root = response.root;
    }

    /**
     * True exactly when response has an upgrade child. The response element itself must exist.
     */
    public boolean hasUpgrade() {
        XmlElement response = root.child(null, "response");
        XmlElement upgrade = response.child(null, "upgrade");
        return upgrade == null ? false : upgrade != null;
    }

    public String getUpgradeUrl() {
        XmlElement response = root.child(null, "response");
        XmlElement upgrade = response.child(null, "upgrade");
        // Null when there is no upgrade element. Otherwise the result is the text of its url
        // child.
        return upgrade == null ? null : upgrade.text(null, "url");
	}
}

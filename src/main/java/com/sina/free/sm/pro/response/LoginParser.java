/*
 * Reads login credentials from a reply. Through ServerSettingsParser, the same object also yields
 * server settings.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.xml.XmlElement;

public class LoginParser extends ServerSettingsParser {

	public LoginParser(BaseResponse response) {
		super(response);
	}

    /**
     * Both the username and password elements must exist. mode is always the string "0", not a
     * value read from the reply.
     */
    public Credentials getCredentials() {
    	Credentials credentials = new Credentials();
        XmlElement responseElement = root.child(null, "response");
    	XmlElement username = responseElement.child(null, "username");
    	XmlElement password = responseElement.child(null, "password");
    	credentials.loginName = username.textAt(0);
		credentials.secret = password.textAt( 0 );
		credentials.mode = "0";
		return credentials;
    }
}

/*
 * Reuses another response's XML tree; only the inherited error accessors apply.
 */
package com.sina.free.sm.pro.response;

public class ContactParser extends BaseResponse {
	public ContactParser(BaseResponse response) {
		root = response.root;
	}

}

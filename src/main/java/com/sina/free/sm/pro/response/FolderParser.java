/*
 * Shares another response's XML tree; it adds nothing beyond the inherited error accessors.
 */
package com.sina.free.sm.pro.response;

public class FolderParser extends BaseResponse {

	public FolderParser(BaseResponse response) {
		root = response.root;
	}

}

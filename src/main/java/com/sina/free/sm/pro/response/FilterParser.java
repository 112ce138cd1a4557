/*
 * Shares another response's XML tree; it adds nothing beyond the inherited error accessors.
 */
package com.sina.free.sm.pro.response;

public class FilterParser extends BaseResponse {

	public FilterParser(BaseResponse response) {
		root = response.root;
	}

}

/*
 * Exposes only inherited error accessors, over a new empty tree or a shared one.
 */
package com.sina.free.sm.pro.response;

public class EmptyResponseParser extends BaseResponse {
    public EmptyResponseParser() {
    }

    public EmptyResponseParser(BaseResponse response) {
        root = response.root;

    }

}

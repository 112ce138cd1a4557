/*
 * Coded exception subtype whose constructor runs the empty parent constructor, then assigns code
 * and message directly.
 */
package com.sina.free.sm.pro.f;

public class ServerException extends CodedException {

    public ServerException() {
	}
    
    public ServerException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

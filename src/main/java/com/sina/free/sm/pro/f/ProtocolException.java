/*
 * Coded exception with only a two-argument constructor, so every instance carries a code and
 * message; BaseRequest.checkResult rethrows one returned by getError.
 */
package com.sina.free.sm.pro.f;

public class ProtocolException extends CodedException {

    public ProtocolException(int code, String message) {
        super(code, message);
    }
}

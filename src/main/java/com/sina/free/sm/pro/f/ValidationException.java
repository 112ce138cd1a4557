/*
 * Protocol exception subtype, so a response's getError may return it and BaseRequest.checkResult
 * rethrows it.
 */
package com.sina.free.sm.pro.f;

public class ValidationException extends ProtocolException {

    public ValidationException(int code, String message) {
        super(code, message);
    }
}

/*
 * Coded exception subtype whose two-argument constructor passes code and message on to
 * CodedException.
 */
package com.sina.free.sm.pro.f;

public class NetworkException extends CodedException {

    public NetworkException(){}

    public NetworkException(int code, String message) {
        super(code, message);
    }
}

/*
 * Coded exception subtype whose two-argument constructor passes code and message on to
 * CodedException.
 */
package com.sina.free.sm.pro.f;

public class ParseException extends CodedException {

    public ParseException(){}

    public ParseException(int code, String message) {
        super(code, message);
    }
}

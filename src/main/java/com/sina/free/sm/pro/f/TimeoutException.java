/*
 * Coded exception subtype with no members; its implicit constructor leaves code at zero and
 * message null.
 */
package com.sina.free.sm.pro.f;

public class TimeoutException extends CodedException {

}

/*
 * Coded exception subtype with no members of its own; its implicit constructor leaves code at zero
 * and message null.
 */
package com.sina.free.sm.pro.f;

public class IoException extends CodedException {

	
}

package com.sina.free.sm.pro.f;

/**
 * Exception carrying an error code and its message
 */
public class CodedException extends RuntimeException {
	/**
	 * Stored apart from Throwable's own detail text, so getMessage() returns null.
	 */
	public int code;
	public String message;

    public CodedException() {
    }

    public CodedException(int code, String message) {
		this.code = code;
		this.message = message;
	}
}

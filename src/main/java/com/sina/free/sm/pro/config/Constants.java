package com.sina.free.sm.pro.config;

/**
 * Fixed values of the mail client. The code names neither value: the feedback address is on the
 * stand-in mail domain (hosted.example, the one AccountManager treats as its own), and the
 * attachment limit is a choice.
 */
public class Constants {
	/** Recipient of the feedback mail and of the error reports. */
	public static final String contactEmail = "feedback@hosted.example";

	/** Largest attachment in bytes. */
	public static final long maxAttachmentSize = 5 * 1024 * 1024;
}

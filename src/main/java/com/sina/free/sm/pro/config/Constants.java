package com.sina.free.sm.pro.config;

/**
 * Fixed values of the mail client. The code names neither value: the feedback address is one that
 * the editor's address check accepts (a last label of 2 to 4 letters, which hosted.example is not),
 * and the attachment limit is a choice.
 */
public class Constants {
	/** Recipient of the feedback mail and of the error reports. */
	public static final String contactEmail = "feedback@example.com";

	/** Largest attachment in bytes. */
	public static final long maxAttachmentSize = 5 * 1024 * 1024;
}

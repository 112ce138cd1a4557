/*
 * Maps between file names, MIME types and extensions through Android's MimeTypeMap, with fixed
 * fallbacks when a lookup finds nothing.
 */
package com.sina.free.sm.pro.support;

import android.webkit.MimeTypeMap;

import com.sina.free.sm.pro.R;

/**
 * File types: icon, MIME type and extension.
 */
public class FileIcons {

	/**
	 * The icon of a file by its name or path. Every type shows the one attachment icon the app has.
	 */
	public static int getIconResource(String name) {
		return R.drawable.attachment;
	}

	/**
	 * From the extension; a name without a known one gives the wildcard type.
	 */
	public static String getMimeType(String fileName) {
		// Takes the lowercased text after the last dot, so "photo.JPG" gives "jpg". A name with no
		// dot uses the whole name, so "README" is looked up as "readme".
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type != null ? type : "*/*";
	}

	/**
	 * The extension of a MIME type, "bin" for an unknown one.
	 */
	public static String getExtension(String mimeType) {
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		return extension != null ? extension : "bin";
	}
}

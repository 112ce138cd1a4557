/*
 * Logging facade whose methods all have empty bodies, so every call does nothing and nothing is
 * printed. This class never assigns the stream field; finalize closes it only if other code has
 * set it.
 */
package com.sina.free.sm.pro.support;

import java.io.PrintStream;

public class Logger {

	static final String className = Logger.class.getName();
	
	static PrintStream stream;

	public static void init() {
	}

	public static void reset() {
	}
	
	public static void verbose(final String tag, final String message) {
	}
	
	public static void verboseError(final String tag, final String message, final Throwable e) {	
	}

	public static void debug(final String tag, final String message) {
	}
	
	public static void debugError(final String tag, final String message, final Throwable e) {
		
	}

	public static void info(final String tag, final String message) {
	}

	public static void info(final String tag, final String message, final Throwable e) {
	}

	public static void warn(final String tag, final String message) {
	}

	public static void error(final String tag, final String message, final Throwable e) {
	}
	
	/**
	 * Closes stream when the logger is garbage collected; any Throwable, including one from
	 * super.finalize, is swallowed.
	 */
	@Override
	protected void finalize () {
		try {
			super.finalize();
			if (stream != null)
				stream.close();
		} catch (Throwable t) {
		}
	}


}

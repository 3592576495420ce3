package de.lanteto.android.utils;

import android.util.Log;

/**
 * This is simple log Wrapper class, using a flag to define, if log messages are written or ignored.
 * Additional all methods check if the String is null.
 */
public final class LogWrapper {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final int ASSERT = Log.ASSERT;
	public static final int DEBUG = Log.DEBUG;
	public static final int ERROR = Log.ERROR;
	public static final int INFO = Log.INFO;
	public static final int VERBOSE = Log.VERBOSE;
	public static final int WARN = Log.WARN;

	// ===========================================================
	// Fields
	// ===========================================================

	private static boolean mLogEnabled = false;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Sets the debugging flag.
	 * 
	 * @param enable
	 *            the new log enabled
	 */
	public static void setLogEnabled(final boolean enable) {
		// The flag is static and shared by every caller; logging stays off until it is set to
		// true.
		mLogEnabled = enable;
	}

	/**
	 * Returns the current state of the flag for debugging.
	 * 
	 * @return true, if debugging is enabled
	 */
	public static boolean logEnabled() {
		return mLogEnabled;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Once enabled ("#enablelog#"), LantetoLog keeps the line for LogActivity, whatever the flag.
	 */
	private static void keepForLogScreen(final String tag, final String msg) {
		if (LantetoLog.getInstance().isEnabled() && msg != null) {
			LantetoLog.getInstance().put(tag, msg);
		}
	}

	public static int d(final String tag, String msg) {
		keepForLogScreen(tag, msg);
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			// Returns 0 without logging while disabled or for a null message, as the other methods
			// do.
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}

		// we have a problem with logcat, that too long messages are abbreviated, so we split the too long
		// messages in smaller chunks
		StringBuffer strBuff = new StringBuffer(msg);
		// Chunk size in characters. Example: 9000 characters log as 4000, 4000 and 1000; exactly
		// 8000 gives two chunks and no empty one.
		int length = 4000;
		int offset = 0;

		while (offset + length < strBuff.length()) {
			String msgChunk = strBuff.substring(offset, offset + length);
			Log.d(tag, msgChunk);
			offset += length;
		}
		// Only the last chunk's result is returned. An empty message still logs one empty line.
		return Log.d(tag, strBuff.substring(offset));
	}

	/**
	 * Unlike d(tag, msg), this form does not split long messages.
	 */
	public static int d(final String tag, String msg, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.d(tag, msg, tr);
	}

	public static int e(final String tag, final String msg) {
		keepForLogScreen(tag, msg);
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.e(tag, msg);
	}

	public static int e(final String tag, final String msg, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.e(tag, msg, tr);
	}

	/**
	 * Not tied to the log flag; the trace string is always built.
	 */
	public static String getStackTraceString(final Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static int i(final String tag, final String msg) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.i(tag, msg);
	}

	public static int i(final String tag, final String msg, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.i(tag, msg, tr);
	}

	/**
	 * Delegates directly and ignores mLogEnabled, so it can return true while this wrapper logs
	 * nothing.
	 */
	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	public static int v(final String tag, final String msg) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.v(tag, msg);
	}

	public static int v(final String tag, final String msg, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.v(tag, msg, tr);
	}

	public static int w(final String tag, final String msg) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.w(tag, msg);
	}

	public static int w(final String tag, final String msg, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		// only log if the message is not a null object
		if (msg == null) {
			return 0;
		}
		return Log.w(tag, msg, tr);
	}

	/**
	 * There is no message to check here, only the flag.
	 */
	public static int w(final String tag, final Throwable tr) {
		// only print to logcat if debugging is enabled
		if (!logEnabled()) {
			return 0;
		}
		return Log.w(tag, tr);
	}
}

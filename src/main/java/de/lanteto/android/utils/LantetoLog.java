package de.lanteto.android.utils;

import java.util.Vector;

/**
 * The Class LantetoLog.
 */
public class LantetoLog {

	/**
	 * All needed static attributes to get new or delete an existing instance.
	 */
	private static LantetoLog instance = null;

	// ==================================================
	// All needed member attributes

	/** The log stack. */
	private Vector<Entry> logStack;

	/** The log enabled. */
	private boolean logEnabled;

	// ==================================================
	// Instance methods

	/**
	 * Instantiates a new lanteTo log.
	 */
	private LantetoLog() {
		this.logStack = new Vector<Entry>();
		this.logEnabled = false;
	}

	/**
	 * Gets the single instance of LantetoLog.
	 * 
	 * @return single instance of LantetoLog
	 */
	public static LantetoLog getInstance() {
		if (instance == null) {
			instance = new LantetoLog();
		}

		return instance;
	}

	/**
	 * Clear.
	 */
	public void clear() {
		this.logStack.clear();
	}

	/**
	 * Enable log.
	 */
	public void enableLog() {
		// Only sets the flag; put never checks it, so callers consult isEnabled themselves.
		this.logEnabled = true;
	}

	/**
	 * Gets the log stack.
	 * 
	 * @param activity
	 *            the activity
	 * @return the log stack
	 */
	public Vector<Entry> getLogStack(String activity) {
		Vector<Entry> tmpLogStack = null;
		if (activity == null) {
			// With null, the live stack itself is returned, so changes by the caller affect it.
			// Any other value yields a new filtered vector.
			tmpLogStack = this.logStack;
		} else {
			tmpLogStack = new Vector<Entry>();
			for (int i = 0; i < this.logStack.size(); i++) {
				if (this.logStack.elementAt(i).ident.equals(activity)) {
					tmpLogStack.add(this.logStack.elementAt(i));
				}
			}
		}
		return tmpLogStack;
	}

	/**
	 * Checks if is enabled.
	 * 
	 * @return true, if is enabled
	 */
	public boolean isEnabled() {
		return logEnabled;
	}

	/**
	 * Put.
	 * 
	 * @param activity
	 *            the activity
	 * @param text
	 *            the text
	 */
	public void put(String activity, String text) {
		// The oldest entry is dropped before adding once more than 300 are held, so the stack
		// holds at most 301 entries.
		if (this.logStack.size() > 300) {
			this.logStack.remove(0);
		}
		this.logStack.add(new Entry(activity, text));
	}

	// ==================================================
	// Save each log-entry as new object

	/**
	 * The Class Entry.
	 */
	public class Entry {

		/** The ident. */
		public String ident;

		/** The text. */
		public String text;

		/**
		 * Instantiates a new entry.
		 * 
		 * @param ident
		 *            the ident
		 * @param text
		 *            the text
		 */
		public Entry(String ident, String text) {
			this.ident = ident;
			this.text = text;
		}
	}
}

package de.lanteto.android.utils;

/**
 * This interface provides a way to return the result of a AlertDialog with a onResult and return
 * the string to the method in the class.
 */
public interface DialogResultListener {
	/**
	 * Receives the dialog's text result; each implementer decides what it means.
	 */
	void onResult(String result);
}

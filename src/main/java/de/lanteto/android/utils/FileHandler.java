package de.lanteto.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The Class FileHandler.
 */
public class FileHandler {

	private final static String LOG_TAG = FileHandler.class.getSimpleName();

	/**
	 * Delete file.
	 * 
	 * @param context
	 *            the context
	 * @param fileName
	 *            the file name
	 */
	public static void deleteFile(final Context context, final String fileName) {
		context.deleteFile(fileName);
	}

	/**
	 * Read from assets folder.
	 * 
	 * @param context
	 *            the context
	 * @param filename
	 *            the filename
	 * @return the string
	 */
	public static String readFromAssetsFolder(final Context context, String filename) {
		String result = null;
		InputStream inputStream;
		try {
			inputStream = context.getAssets().open(filename);
			// Passing the opened asset stream makes readFromLocalStorage read it instead of
			// opening a private file of the same name.
			result = FileHandler.readFromLocalStorage(context, filename, inputStream);
		} catch (FileNotFoundException fnfe) {
			LogWrapper.d(LOG_TAG, "File not found: " + fnfe.toString());
		} catch (IOException ioe) {
			LogWrapper.d(LOG_TAG, "Cannot read file: " + ioe.toString());
		}
		// Null here means the asset could not be opened, whereas readFromLocalStorage returns an
		// empty string on its own failures.
		return result;
	}

	/**
	 * Read from local storage.
	 * 
	 * @param context
	 *            the context
	 * @param filename
	 *            the filename
	 * @param inputStream
	 *            the input stream
	 * @return the string
	 */
	public static String readFromLocalStorage(final Context context, final String filename, InputStream inputStream) {
		BufferedReader bufferedReader;
		InputStreamReader inputStreamReader;
		try {
			if (inputStream == null) {
				// With no stream given, the file is opened by name from the app's private storage.
				inputStream = context.openFileInput(filename);
			}

			if (inputStream != null) {
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder entireBuilder = new StringBuilder();
				String string;
				try {
					while ((string = bufferedReader.readLine()) != null) {
						// readLine drops line breaks, so lines are joined with no separator: the lines
						// a and b read as ab.
						entireBuilder.append(string);
					}
				} finally {
					inputStream.close();
				}
				return entireBuilder.toString();
			} else {
				return "";
			}

		} catch (FileNotFoundException fnfe) {
			LogWrapper.d(LOG_TAG, "File not found: " + fnfe.toString());
			return "";
		} catch (IOException ioe) {
			LogWrapper.d(LOG_TAG, "Cannot read file: " + ioe.toString());
			return "";
		}
	}

	/**
	 * Write to local storage.
	 * 
	 * @param context
	 *            the context
	 * @param filename
	 *            the filename
	 * @param entireString
	 *            the entire string
	 */
	public static void writeToLocalStorage(final Context context, final String filename, final String entireString) {
		OutputStreamWriter outputStreamWriter;
		try {
			// MODE_PRIVATE replaces any existing file. IO errors are swallowed and the caller is
			// not told.
			outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
			try {
				outputStreamWriter.write(entireString);
				outputStreamWriter.flush();
			} finally {
				outputStreamWriter.close();
			}
		} catch (IOException ioe) {
		}
	}

}

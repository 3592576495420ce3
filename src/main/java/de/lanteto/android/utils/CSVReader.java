package de.lanteto.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The Class CSVReader is a simple utility class to load CSV files from a BufferedReader.
 */
public class CSVReader {

	// The default separator to use if none is supplied to the constructor.
	private static final String DEFAULT_SEPARATOR = ";";

	/** Whether there is a next line. */
	private boolean hasNext = true;

	/** The separator. */
	private String mSeparator;

	/** The buffered reader. */
	private BufferedReader mBufferedReader;

	/**
	 * Instantiates a new CSV reader.
	 * 
	 * @param reader
	 *            the reader
	 */
	public CSVReader(InputStreamReader reader) {
		this(reader, DEFAULT_SEPARATOR);
	}

	/**
	 * Instantiates a new CSV reader.
	 * 
	 * @param reader
	 *            the reader
	 * @param separator
	 *            the separator
	 */
	public CSVReader(InputStreamReader reader, String separator) {
		// The separator reaches String.split as a regular expression, so characters such as | or .
		// need escaping.
		mBufferedReader = new BufferedReader(reader);
		mSeparator = separator;
	}

	/**
	 * Gets the next line.
	 * 
	 * @return the next line
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private String getNextLine() throws IOException {
		String nextLine = mBufferedReader.readLine();
		if (nextLine == null) {
			// Once end of input is seen, hasNext stays false and every later read returns null.
			hasNext = false;
		}
		return (hasNext ? nextLine : null);
	}

	/**
	 * Parses the line.
	 * 
	 * @param nextLine
	 *            the next line
	 * @return the string[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private String[] parseLine(String nextLine) throws IOException {
		String[] parsedLine = null;
		if (nextLine != null) {
			// split drops trailing empty fields: a;b;; gives two items, and an empty line gives
			// one empty item.
			parsedLine = nextLine.split(mSeparator);
		}
		return parsedLine;
	}

	/**
	 * Close.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void close() throws IOException {
		mBufferedReader.close();
	}

	/**
	 * Read next.
	 * 
	 * @return the string[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String[] readNext() throws IOException {
		// Returns null once the input is exhausted.
		String[] nextLine = null;
		String nextRawLine = getNextLine();
		if (hasNext) {
			nextLine = parseLine(nextRawLine);
		}
		return nextLine;
	}
}

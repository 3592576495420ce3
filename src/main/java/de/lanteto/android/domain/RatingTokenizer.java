/*
 * Parses one '|'-separated rating status line into public fields, using a shared cursor
 * (currentTokenIdx) that getNextToken advances.
 */
package de.lanteto.android.domain;

public class RatingTokenizer {
	
	public String status;
	public int numRatings;
	public String quickSearchHash;
	public int entriesPerPage;
	
	public int currentTokenIdx;
	
	public int errorCode;
	public String errorText;

	public String getNextToken(String[] tokenizedString) {
		// Past the last token it returns "" instead of throwing.
		if (tokenizedString.length > currentTokenIdx) {
			String ret = tokenizedString[currentTokenIdx];
			currentTokenIdx++;
			return ret;
		}
		return "";
	}
	
	public void parseStatusLine(String statusString) {
		if (statusString.length() > 0) {
			String lineSeperator = "\\|";
			// split status line
			String detailItemsArray[] = statusString.split(lineSeperator);
			currentTokenIdx = 0;
			status = getNextToken(detailItemsArray);
			
			// For "OK|a|b|5|c|h|20", tokens 1, 2 and 4 are skipped, giving numRatings 5,
			// quickSearchHash "h" and entriesPerPage 20. A short line yields "", and parseInt then
			// throws NumberFormatException.
			if (status.compareTo("OK") == 0) {
				currentTokenIdx += 2; /* skip two tokens */
				numRatings  = Integer.parseInt(getNextToken(detailItemsArray));
				currentTokenIdx += 1; /* skip one token */
				quickSearchHash = getNextToken(detailItemsArray);
				entriesPerPage = Integer.parseInt(getNextToken(detailItemsArray));
			} 
			else {
				errorCode = Integer.parseInt(getNextToken(detailItemsArray));
				errorText = getNextToken(detailItemsArray);
			}
		}
	}

}

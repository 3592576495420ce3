package de.lanteto.android.utils;

import android.annotation.SuppressLint;

/**
 * This EntryIdConverter has all methods to encode and decode entryIds from Mecomo searcher and other legacy
 * systems.
 */
@SuppressLint("DefaultLocale")
public class EntryIdConverter {

	private final static String LOG_TAG = EntryIdConverter.class.getSimpleName();

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String SECRET_KEY = "ENTRY_ID_SECRET_PLACEHOLDER";

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * This method converts an entryId in the Mecomo-format (XMEC...) into the HDVsuche-format (category prefix
	 * followed by the id).
	 * 
	 * @param pEntryId
	 * @return String conventedEntryId
	 */
	private String convertMecomoEntryId(String pEntryId) {

		// Expects the XMEC prefix already checked by the caller, since the region is read from
		// index 4 on. Example: XMEC12305 has category 05 and region 123, giving FOO123.
		String tmpConvertedEntryId = pEntryId;

		// abort, if the entryId has an invalid length
		if (tmpConvertedEntryId.length() < 6) {
			// Shorter ids cannot hold the prefix plus two category digits and are returned
			// unchanged. At exactly six characters the region is empty, so XMEC01 becomes PHA.
			return pEntryId;
		}

		// we need the last two digits of the entryId to find the category prefix
		final String cCategory = tmpConvertedEntryId.substring(tmpConvertedEntryId.length() - 2,
				tmpConvertedEntryId.length());

		// we also need the part between the prefix and the category digits, because this is our region
		// indicator
		final String cRegionIndicator = tmpConvertedEntryId.substring(4, tmpConvertedEntryId.length() - 2);

		// set the type according to the last number
		int tmpCategory = 0;
		try {
			tmpCategory = Integer.parseInt(cCategory);
		} catch (NumberFormatException e) {
			// Non-numeric category digits leave the id unchanged.
			return tmpConvertedEntryId;
		}
		String tmpHDVsucheCategory = null;
		switch (tmpCategory) {
		case 1:
			tmpHDVsucheCategory = "PHA";
			break;
		case 2:
			tmpHDVsucheCategory = "ATM";
			break;
		case 3:
			tmpHDVsucheCategory = "GAS";
			break;
		case 4:
			tmpHDVsucheCategory = "POS";
			break;
		case 5:
			tmpHDVsucheCategory = "FOO";
			break;
		case 6:
			tmpHDVsucheCategory = "RAD";
			break;
		// Categories 1 and 7 both map to PHA.
		case 7:
			tmpHDVsucheCategory = "PHA";
			break;
		case 8:
			tmpHDVsucheCategory = "RNT";
			break;
		default:
			break;
		}

		// Unknown category numbers leave the id unchanged.
		if (tmpHDVsucheCategory != null) {
			tmpConvertedEntryId = tmpHDVsucheCategory + cRegionIndicator;

			LogWrapper.d(LOG_TAG, "old MECOMO-entryId: " + pEntryId + "    =>    new entryId: " + tmpConvertedEntryId);
		}

		return tmpConvertedEntryId;
	}

	/**
	 * This method converts a decimal entryId or an entryId containing a $ into the legacy entryId-schema. This is
	 * necessary to find a AdBook or other legacy entries. A decimal entryId is scrambled and a checksum is added.
	 * 
	 * @param pEntryId
	 * @return String
	 */
	public final String convertEntryIdIntoLegacyId(String pEntryId) {

		// Null input yields null.
		String tmpConvertedEntryId = null;

		if (pEntryId != null) {

			// check if this is a REAL entryId
			if (pEntryId.indexOf("$") == -1) {
				// A non-numeric id without $ throws here and the input comes back unchanged.
				// Example: 4660 is hex 1234, reversed 4321, substituted VQWI, and the result is Q
				// + VQWI + six checksum characters.
				try {

					// convert the decimal entryId to a hexadecimal one
					String tmpHexString = Long.toHexString(Long.parseLong(pEntryId));

					StringBuffer buffer = new StringBuffer(tmpHexString);

					// reverse the buffer and replace all numbers with others
					tmpConvertedEntryId = buffer.reverse().toString().replaceAll("0", "R").replaceAll("1", "I")
							.replaceAll("2", "W").replaceAll("3", "Q").replaceAll("4", "V").replaceAll("5", "Y")
							.replaceAll("6", "O").replaceAll("7", "K").replaceAll("8", "S").replaceAll("9", "Z")
							.replaceAll("A", "G").replaceAll("B", "J").replaceAll("C", "M").replaceAll("D", "L")
							.replaceAll("E", "X").replaceAll("F", "N");

					// create the checksum to double check everything
					tmpHexString = Utils.computeMD5(pEntryId + SECRET_KEY).substring(11, 17);

					// convertLegacyEntryId strips this leading Q first and recomputes the six
					// trailing MD5 characters, taken from index 11 to 16.
					tmpHexString = "Q" + tmpConvertedEntryId + tmpHexString;

					tmpConvertedEntryId = tmpHexString.toUpperCase();

					LogWrapper.d(LOG_TAG, "entryId: " + pEntryId + "    =>    legacy entryId: " + tmpConvertedEntryId);
				} catch (Exception e) {
					// only in case of errors return the normal entryId
					tmpConvertedEntryId = pEntryId;
				}
			} else {
				// the entryId contains a $, so everything up to the $ is replaced by a Z prefix

				if (pEntryId.length() > pEntryId.indexOf("$") + 1) {
					// Example: abc$123 becomes Z123. An id ending in $ has nothing after it and is
					// returned unchanged.
					String tmpHDVsucheLegacyEntryId = pEntryId.substring(pEntryId.indexOf("$") + 1);
					tmpConvertedEntryId = "Z" + tmpHDVsucheLegacyEntryId;

					LogWrapper.d(LOG_TAG, "entryId: " + pEntryId + "    =>    legacy entryId: " + tmpConvertedEntryId);
				} else {
					tmpConvertedEntryId = pEntryId;
				}
			}
		}

		return tmpConvertedEntryId;
	}

	/**
	 * This method converts a legacy entryId back into the current entryId-format. If the checksum of a scrambled
	 * entryId does not match, the given entryId is returned.
	 * 
	 * @param pEntryId
	 * @return String entryId
	 */
	public final String convertLegacyEntryId(String pEntryId) {

		String tmpReturnEntryId = pEntryId;

		if (tmpReturnEntryId != null) {
			// Prefix checks ignore case, and XMEC is tested before Z, which is tested before the
			// scrambled form.
			if (pEntryId.toUpperCase().startsWith("XMEC")) {
				tmpReturnEntryId = convertMecomoEntryId(pEntryId);
			} else if (pEntryId.toUpperCase().startsWith("Z")) {
				// The $ is escaped because replaceFirst treats $ in a replacement as a group
				// reference. Z123 becomes $123.
				tmpReturnEntryId = pEntryId.replaceFirst("Z", "\\$");

				LogWrapper.d(LOG_TAG, "old entryId: " + pEntryId + "    =>    new entryId: " + tmpReturnEntryId);
			} else {
				String cleanedLegacyEntryId = tmpReturnEntryId;
				final String CLASS_INDICATOR = "Q";

				// firstly, we remove the leading Q
				if (cleanedLegacyEntryId.toUpperCase().startsWith(CLASS_INDICATOR)) {
					// Without a leading Q the whole id is still decoded, so only the checksum
					// decides acceptance.
					cleanedLegacyEntryId = cleanedLegacyEntryId.substring(CLASS_INDICATOR.length());
				}

				// secondly, we split the checksum
				if (cleanedLegacyEntryId.length() >= 6) {
					final String tmpChecksum = cleanedLegacyEntryId.substring(cleanedLegacyEntryId.length() - 6,
							cleanedLegacyEntryId.length()).toLowerCase();

					// thirdly, we substring the remaining scrambled entryId and reverse it
					StringBuffer buffer = new StringBuffer(cleanedLegacyEntryId.substring(0,
							cleanedLegacyEntryId.length() - 6).toUpperCase());

					// lastly, we decode the end product
					for (int i = 0; i < buffer.length(); i++) {
						// Characters outside the substitution table stay as they are and must then
						// be valid hex for the decode below.
						String letter = buffer.substring(i, i + 1);
						String newValue = null;

						if (letter.equals("R")) {
							newValue = "0";
						} else if (letter.equals("I")) {
							newValue = "1";
						} else if (letter.equals("W")) {
							newValue = "2";
						} else if (letter.equals("Q")) {
							newValue = "3";
						} else if (letter.equals("V")) {
							newValue = "4";
						} else if (letter.equals("Y")) {
							newValue = "5";
						} else if (letter.equals("O")) {
							newValue = "6";
						} else if (letter.equals("K")) {
							newValue = "7";
						} else if (letter.equals("S")) {
							newValue = "8";
						} else if (letter.equals("Z")) {
							newValue = "9";
						} else if (letter.equals("G")) {
							newValue = "A";
						} else if (letter.equals("J")) {
							newValue = "B";
						} else if (letter.equals("M")) {
							newValue = "C";
						} else if (letter.equals("L")) {
							newValue = "D";
						} else if (letter.equals("X")) {
							newValue = "E";
						} else if (letter.equals("N")) {
							newValue = "F";
						}

						if (newValue != null) {
							buffer.replace(i, i + 1, newValue);
						}

						newValue = null;
					}

					// Integer.decode rejects values above Integer.MAX_VALUE, so such ids land in
					// the catch and the input is returned.
					try {
						// get the hexadecimal value
						final Integer nextEntryId = Integer.decode("0x" + buffer.reverse().toString());
						final String nextEntryIdStr = nextEntryId.toString();

						// create the checksum
						String tmpCheckChecksum = Utils.computeMD5(nextEntryIdStr + SECRET_KEY);

						// check the length of the generated checksum first
						if ((tmpCheckChecksum != null) && (tmpCheckChecksum.length() >= 18)) {
							// check, if the checksums match
							if (tmpCheckChecksum.substring(11, 17).toLowerCase().equals(tmpChecksum)) {
								LogWrapper.d(LOG_TAG, "old entryId: " + pEntryId + "   =>    new entryId: "
										+ nextEntryId.toString());

								// The decoded id replaces the input only on a checksum match;
								// every other path returns the input.
								tmpReturnEntryId = nextEntryId.toString();
							}
						}
					} catch (Exception e) {
						// in case of errors the given entryId is returned
					}
				}
			}
		}

		return tmpReturnEntryId;
	}
}

/*
 * Base of the result list row kinds. Each subclass returns one of the type codes below from
 * getItemType, so rows of different kinds can share one list and still be told apart.
 */
package de.lanteto.android.result;

public abstract class ResultListEntry {

	/**
	 * The codes run from 0 to 12 with no gaps or duplicates, so a new kind needs a new, unused
	 * value.
	 */
	public static final int RESULT_LIST_ENTRY_TYPE_DATA = 0;
	public static final int RESULT_LIST_ENTRY_TYPE_SUBHEADER = 1;
	public static final int RESULT_LIST_ENTRY_TYPE_DIVIDER = 2;
	public static final int RESULT_LIST_ENTRY_TYPE_TIP = 3;
	public static final int RESULT_LIST_ENTRY_TYPE_LOADING = 4;
	public static final int RESULT_LIST_ENTRY_TYPE_TRAFFIC = 5;
	public static final int RESULT_LIST_ENTRY_TYPE_EVENT = 6;
	public static final int RESULT_LIST_ENTRY_TYPE_EVENT_LOCATION = 7;
	public static final int RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS = 8;
	public static final int RESULT_LIST_ENTRY_TYPE_EVENT_FILTER_NO_RESULT = 9;
	public static final int RESULT_LIST_ENTRY_TYPE_GOOGLE_AD = 10;
	public static final int RESULT_LIST_ENTRY_TYPE_ADDRESS = 11;
	public static final int RESULT_LIST_ENTRY_TYPE_MESSAGE = 12;

	public abstract int getItemType();
}

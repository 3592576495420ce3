package de.lanteto.android.result;

/**
 * A list entry for the loading animation.
 * 
 */
public class ResultListLoadingEntry extends ResultListEntry {

	/**
	 * Has no fields; the entry stands for the loading animation by its type alone.
	 */
	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_LOADING;
	}
}

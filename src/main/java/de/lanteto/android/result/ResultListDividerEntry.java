/*
 * Marks a divider row in a result list. It carries no data, only the divider entry type.
 */
package de.lanteto.android.result;

public class ResultListDividerEntry extends ResultListEntry {

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_DIVIDER;
	}
}

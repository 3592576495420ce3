/*
 * Placeholder entry the event filter adds when nothing matches its text.
 */
package de.lanteto.android.activities.resultlist.events;

import de.lanteto.android.result.ResultListEntry;

public class ResultListEventFilterNoResultItem extends ResultListEntry {

	@Override
	public int getItemType() {
		return 9;
	}

}

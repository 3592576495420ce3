/*
 * Filters the adapter's result list by a text prefix; the list interleaves location entries with
 * the event entries that follow each one. On every call, performFiltering snapshots the adapter's
 * finalized items. It lower-cases and trims the filter and matches it against the start of any
 * space-separated word, either in location names or in event titles, as chosen with setFilterMode.
 * publishResults then refills the adapter with the kept entries.
 */
package de.lanteto.android.activities.resultlist.events;

import android.widget.Filter;

import de.lanteto.android.events.ResultListEventEntry;
import de.lanteto.android.events.ResultListEventLocationEntry;
import de.lanteto.android.result.ResultListEntry;
import de.lanteto.android.result.SearchResultItemAdapter;

import java.util.ArrayList;

public class ResultListEventFilter extends Filter {
	
	public static final int FILTER_MODE_EVENT = 0;
	public static final int FILTER_MODE_LOCATION = 1;
	
	/**
	 * Matches on location names unless setFilterMode changes it.
	 */
	private int mFilterMode = FILTER_MODE_LOCATION;
	
	private SearchResultItemAdapter mSearchResultItemAdapter;
	private ArrayList<ResultListEntry> mOriginalValues;
	
	public ResultListEventFilter(SearchResultItemAdapter adapter) {
		mSearchResultItemAdapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence filterValue) {
		
		FilterResults filterResult = new FilterResults();
		mOriginalValues = mSearchResultItemAdapter.getFinalizedItems();
		// A null or empty filter turns the adapter's filter mode off and republishes a copy of
		// every finalized item.
		if (filterValue == null || filterValue.length() == 0) {
			mSearchResultItemAdapter.setIsInFilterMode(false);
			ArrayList<ResultListEntry> list = new ArrayList<ResultListEntry>(mOriginalValues);
			filterResult.values = list;
			filterResult.count = list.size();
			return filterResult;
		}
		mSearchResultItemAdapter.setIsInFilterMode(true);
		ArrayList<ResultListEntry> values = new ArrayList<ResultListEntry>(mOriginalValues);
		String filterString = filterValue.toString().toLowerCase().trim();
		
		int count = values.size();
		ArrayList<ResultListEntry> newValues = new ArrayList<ResultListEntry>();
		
		// A matching location keeps every event after it, up to the next location. Events under a
		// non-matching location, or before the first location, are dropped.
		if (mFilterMode == FILTER_MODE_LOCATION) {
			ResultListEventLocationEntry lastValidLocationEntry = null;
			for (int i = 0; i < count; i++) {		
				if (values.get(i) instanceof ResultListEventLocationEntry) {
					ResultListEventLocationEntry currentLocationEntry = (ResultListEventLocationEntry) values.get(i);
					String[] words = currentLocationEntry.getName().toLowerCase().split(" ");
					boolean valueText = false;
					for (int k = 0; k < words.length; k++) {
						if (words[k].startsWith(filterString)) {
							valueText = true;
							break;
						}
					}
					if (valueText) {
						newValues.add(currentLocationEntry);
						lastValidLocationEntry = currentLocationEntry;
					} else {
						lastValidLocationEntry = null;
					}
				} else if (values.get(i) instanceof ResultListEventEntry && lastValidLocationEntry != null) {
					newValues.add(values.get(i));
				}
			}
		} else if (mFilterMode == FILTER_MODE_EVENT) {
			// Walk backwards so a location is only kept if one of its following events matched
			boolean hasMatchingEvent = false;
			// Example: for [L1, E1, L2, E2] with only E1 matching, E2 is skipped, L2 is dropped
			// and the flag reset, then E1 and L1 are kept, giving [L1, E1].
			for (int i = count - 1; i >= 0; i--) {
				if (values.get(i) instanceof ResultListEventEntry) {
					ResultListEventEntry currentEventEntry = (ResultListEventEntry) values.get(i);
					String[] words = currentEventEntry.getTitle().toLowerCase().split(" ");
					boolean valueText = false;
					for (int k = 0; k < words.length; k++) {
						if (words[k].startsWith(filterString)) {
							valueText = true;
							break;
						}
					}
					if (valueText) {
						newValues.add(0, currentEventEntry);
						hasMatchingEvent = true;
					}
				} else if (values.get(i) instanceof ResultListEventLocationEntry) {
					if (hasMatchingEvent) {
						newValues.add(0, values.get(i));
					}
					hasMatchingEvent = false;
				}
			}
		}
		// The placeholder means that for a non-empty filter the count is never zero.
		if (newValues.size() == 0) {
			newValues.add(new ResultListEventFilterNoResultItem());
		}
		filterResult.count = newValues.size();
		filterResult.values = newValues;
		return filterResult;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		ArrayList<ResultListEntry> newValues = (ArrayList<ResultListEntry>) results.values;
		// Change notifications are switched off while the adapter is cleared and refilled, and a
		// single notification follows the loop.
		mSearchResultItemAdapter.setNotifyOnChange(false);
		mSearchResultItemAdapter.clear();
		for (int i = 0; i < newValues.size(); i++) {
			mSearchResultItemAdapter.add(newValues.get(i));
		}
		if (results.count > 0) {
			mSearchResultItemAdapter.notifyDataSetChanged();
		} else {
			mSearchResultItemAdapter.notifyDataSetInvalidated();
		}
	}
	
	public void setFilterMode(int filterMode) {
		mFilterMode = filterMode;
	}

}

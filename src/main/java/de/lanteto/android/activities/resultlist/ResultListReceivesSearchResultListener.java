package de.lanteto.android.activities.resultlist;

import de.lanteto.android.domain.SearchResult;

/**
 * Listener that is notified when a search result has been received.
 */
public interface ResultListReceivesSearchResultListener {
    /**
     * Called when a search result has been received.
     * 
     * @param result
     *            the received search result.
     */
    void onSearchResultReceived(SearchResult result);

}

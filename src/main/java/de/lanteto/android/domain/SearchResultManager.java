/*
 * Keeps one SearchResult for the whole process in a lazily created single instance, so one screen
 * can store a result and another can read it. getSearchResult returns null until setSearchResult
 * has been called.
 */
package de.lanteto.android.domain;

public class SearchResultManager {

    private static SearchResultManager mInstance;

    private SearchResult mSearchResult;

    private SearchResultManager() {
    }

    public static SearchResultManager getInstance() {
        if (mInstance == null) {
            mInstance = new SearchResultManager();
        }

        return mInstance;
    }

    public SearchResult getSearchResult() {
        return mSearchResult;
    }

    public void setSearchResult(SearchResult result) {
        mSearchResult = result;
    }
}

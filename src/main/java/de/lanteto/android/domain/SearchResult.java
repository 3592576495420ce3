/*
 * Collects one search response for display: the result entries, the bitmaps sent with them, paging
 * and count figures, the chosen sort mode and any error code and text. Entries and bitmaps are
 * appended through addEntry and addBitmap. getMap and getBanner then pick bitmaps out of that same
 * list by their type value, while getPoi reads it by position. Because the class is Serializable,
 * all of its fields travel with it when it is serialized.
 */
package de.lanteto.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = -7711599534827376039L;

    /**
     * Sort mode values are stored by setSortMode and returned unchanged by getSortMode; nothing in
     * this class interprets them.
     */
    public static final int SORT_MODE_STANDARD = 0;
    
    public static final int SORT_MODE_DISTANCE = 1;
    
    public static final int SORT_MODE_ABC = 4;

    public static final int SORT_MODE_WKB = 5;
    
    public static final int SORT_MODE_FUZZY = 6;
    
    private int bitmapCount;
    private ArrayList<SearchResultBitmap> bitmaps;
    private List<SearchResultItemInterface> mEntries;
    private int mEntriesPerPage;
    private int entriesShown;
    private int errorCode;
    private String errorText;
    private int intermediateCount;
    private int mNumberOfNewRatings;
    private int resultCount;
    private int sortMode;
    private boolean sortableByRating;
    
	/**
	 * Starts with empty lists, zero counts and a page size of 10 entries.
	 */
	public SearchResult() {
        bitmaps = new ArrayList<SearchResultBitmap>();
        mEntries = new ArrayList<SearchResultItemInterface>();
        intermediateCount = 0;
        bitmapCount = 0;
        mEntriesPerPage = 10;
        mNumberOfNewRatings = 0;
	}
	
	/**
	 * Appends in arrival order. When several bitmaps share a type, that order decides which one
	 * getBanner or getMap returns, and it also fixes the index getPoi uses.
	 */
	public void addBitmap( SearchResultBitmap newBitmap ) {
		bitmaps.add( newBitmap );
		bitmapCount ++;
	}
	
	public void addEntry( SearchResultItemInterface newEntry ) {
        mEntries.add( newEntry );
	}

    // Type 1 marks a banner bitmap; the last one found wins
    public SearchResultBitmap getBanner() {
        SearchResultBitmap searchResultBitmap = null;
        for ( int i = 0; i < bitmaps.size(); i += 1 ) {
            SearchResultBitmap searchResultBitmapTmp = bitmaps.get( i );
            if ( searchResultBitmapTmp.getType() == 1 ) {
                searchResultBitmap = searchResultBitmapTmp;
            }
        }
        return searchResultBitmap;
    }
	
	/**
	 * Counts the list itself, so the result matches the number of bitmaps actually added.
	 */
	public int getBitmapCount() {
		return bitmaps.size();
	}
	
	/**
	 * Returns the live list, so changes made through it are seen by getBanner, getMap and getPoi.
	 */
	public List<SearchResultBitmap> getBitmaps() {
		return bitmaps;
	}
	
	public List<SearchResultItemInterface> getEntries() {
		return mEntries;
	}

    public int getEntriesPerPage() {
        return mEntriesPerPage;
    }
    
    /**
     * Counted from the entry list, so it grows by one with each addEntry call.
     */
    public int getEntriesShown() {
        return mEntries.size();
    }
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorText() {
		return errorText;
	}

	public int getIntermediateCount() {
        return intermediateCount;
	}

    // Type 0 marks a map bitmap; the last one found wins
    public SearchResultBitmap getMap() {
        SearchResultBitmap searchResultBitmap = null;
        for ( int i = 0; i < bitmaps.size(); i += 1 ) {
            SearchResultBitmap searchResultBitmapTmp = bitmaps.get(i);
            if ( searchResultBitmapTmp.getType() == 0 ) {
                searchResultBitmap = searchResultBitmapTmp;
            }
        }
        return searchResultBitmap;
    }

    public int getNumberOfNewRatings() {
        return mNumberOfNewRatings;
    }

    /**
     * Indexes all bitmaps regardless of type, so index 0 can be the map or banner bitmap itself.
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public SearchResultBitmap getPoi( int iter ) {
        return bitmaps.get( iter );
    }

	public int getResultCount() {
        return this.resultCount;
	}

	public int getSortMode() {
        return this.sortMode;
	}

	public boolean getSortableByRating() {
		return sortableByRating;
	}

    public void setEntriesPerPage( int entriesPerPage ) {
        this.mEntriesPerPage = entriesPerPage;
    }

    public void setEntriesShown( int value ) {
        this.entriesShown = value;
    }
	
	public void setErrorCode( int code ) {
		this.errorCode = code;
	}
	
	public void setErrorText( String text ) {
		this.errorText = text;
	}

	public void setIntermediateCount(int intermediateCount) {
        this.intermediateCount = intermediateCount;
	}

    public void setNumberOfNewRatings( int value ) {
        this.mNumberOfNewRatings = value;
    }

	public void setResultCount( int resultCount ) {
        this.resultCount = resultCount;
	}

    public void setSortMode( int sortMode ) {
        this.sortMode = sortMode;
    }

	public void setSortableByRating(boolean sortableByRating) {
		this.sortableByRating = sortableByRating;
	}

}

package de.lanteto.android.domain;

import java.io.Serializable;

/**
 * A bitmap of a search result: type 0 is the map, type 1 the banner.
 */
public class SearchResultBitmap implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mType;

    public SearchResultBitmap(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}

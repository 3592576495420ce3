/*
 * Base type for every kind of search result item, with a type tag scheme that lets one Parcelable
 * creator rebuild any subclass. Each subclass writes its getItemType value as the first int of its
 * parcel data. CREATOR reads that int and dispatches to the matching subclass's Parcel
 * constructor, which reads the rest. The id and pid fields carry the pagination marks that the
 * parser copies into the result.
 */
package de.lanteto.android.result;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.events.SearchResultEventItemEvent;
import de.lanteto.android.events.SearchResultEventItemMovie;
import de.lanteto.android.events.SearchResultEventLocationItem;

public abstract class SearchResultItem implements Parcelable {

    /** Parcelable attribute */
    public static final Creator<SearchResultItem> CREATOR = new Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel source) {
            // Consumes the tag written first by each writeToParcel, so the chosen constructor
            // starts at the first real field and must not read the tag again.
            int type = source.readInt();
            switch (type) {
            case SEARCH_RESULT_ITEM_ENTRY:
                return new SearchResultDataItem(source);
            // Tag 1, and any tag not listed, falls through to the null return, so such a parcel
            // entry is rebuilt as a null element.
            case SEARCH_RESULT_ITEM_LOCATION:
                // No item class exists for this type
                break;
            case SEARCH_RESULT_ITEM_EVENT_MOVIE:
                return new SearchResultEventItemMovie(source);
            case SEARCH_RESULT_ITEM_EVENT_EVENT:
                return new SearchResultEventItemEvent(source);
            case SEARCH_RESULT_ITEM_EVENT_LOCATION:
                return new SearchResultEventLocationItem(source);
            case SEARCH_RESULT_ITEM_TRAFFIC:
                return new SearchResultTrafficItem(source);
            case SEARCH_RESULT_ITEM_LOCAL_OFFERS:
                return new SearchResultLocalOfferItem(source);
            case SEARCH_RESULT_ITEM_ADDRESS:
                return new SearchResultAddressItem(source);
            case SEARCH_RESULT_ITEM_MESSAGE:
                return new SearchResultMessageItem(source);
            }
            return null;
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

    /**
     * These values are the tags that writeToParcel writes and CREATOR switches on, so each must
     * stay distinct and both sides must agree.
     */
    public static final int SEARCH_RESULT_ITEM_ENTRY = 0;
    public static final int SEARCH_RESULT_ITEM_LOCATION = 1;
    public static final int SEARCH_RESULT_ITEM_EVENT_MOVIE = 2;
    public static final int SEARCH_RESULT_ITEM_EVENT_EVENT = 3;
    public static final int SEARCH_RESULT_ITEM_EVENT_LOCATION = 4;
    public static final int SEARCH_RESULT_ITEM_TRAFFIC = 5;
    public static final int SEARCH_RESULT_ITEM_LOCAL_OFFERS = 6;
    public static final int SEARCH_RESULT_ITEM_ADDRESS = 7;
    public static final int SEARCH_RESULT_ITEM_MESSAGE = 8;

    /** Pagination marks, used for paginated requests to the search backend */
    public String id = null;
    /**
     * Stays -1 unless a subclass or factory sets a pid.
     */
    public int pid = -1;

    public abstract int getItemType();

    /**
     * Whether to count this item as a search result item or not.
     * 
     * @return
     *         <code>true</code> if this item must be counted or <code>false</code> otherwise
     */
    public boolean isCountableItem() {
        return true;
    }
}

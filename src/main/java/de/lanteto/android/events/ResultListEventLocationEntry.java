/*
 * Result list entry for an event location: keeps the location's name and builds a display label
 * from it, reporting item type 7.
 */
package de.lanteto.android.events;

import de.lanteto.android.result.ResultListEntry;

public class ResultListEventLocationEntry extends ResultListEntry {

    private String mName;
    private String mLabel;

    public ResultListEventLocationEntry(int dataIndex, SearchResultEventLocationItem searchResultEventLocationItem) {
        
        mName = searchResultEventLocationItem.getName();
        mLabel = mName;

        // With name "Stadthalle" and city "Bonn" the label becomes "Stadthalle in Bonn"; a null or
        // empty city leaves the label equal to the name.
        if (searchResultEventLocationItem.getCity() != null && searchResultEventLocationItem.getCity().length() > 0) {
            
            mLabel += " in " + searchResultEventLocationItem.getCity();
        }
    }

    @Override
    public int getItemType() {
        return 7;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getName() {
        return mName;
    }
}

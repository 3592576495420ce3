package de.lanteto.android.ratings;

import java.util.ArrayList;

/**
 * Result data for the ratings search
 *
 */
public class RatingResult
{
    private ArrayList<RatingDataItem> mItems = new ArrayList<RatingDataItem>();	
    
    public void addItem(RatingDataItem item)
    {
        mItems.add(item);
    }

    /**
     * Returns the raw data item for a given position.
     */
    public RatingDataItem getItem(int position)
    {
        // A position at or past the end returns null instead of throwing.
        if (mItems != null && position < mItems.size())
        {
            return mItems.get(position);
        }
        return null;
    }
    
    /**
     * Returns the live list, not a copy, so changes by the caller show in this result.
     */
    public ArrayList<RatingDataItem> getItems()
    {
        return mItems;
    }

}

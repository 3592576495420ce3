/*
 * Shows a movie's duration as one text item with the localized minutes word appended, under the
 * movie length title.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.events.SearchResultEventItemMovie;

import java.util.ArrayList;

/**
 * Displays the length of a movie.
 *
 */
public class DetailViewEventMovieLength extends DetailViewSimpleText {
    
    /**
     * Constructor
     * @param detailActivity        the parent activity
     */
    public DetailViewEventMovieLength(DetailActivityInterface detailActivity) {
        super(detailActivity);
    }

    // ----------------------------------------------------------------------------------
    // overridden methods
    // ----------------------------------------------------------------------------------
    
    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> itemList = new ArrayList<Item>();
        
        // Unlike the actors and directors views there is no instanceof check. This view must only
        // be attached for movie events, since the cast throws for any other type.
        String length = ((SearchResultEventItemMovie) getEvent()).getDuration();
        
        // Both null and empty durations yield an empty list; a value "95" becomes "95 " followed
        // by the minutes string.
        if (length != null && length.length() > 0) {
            itemList.add(new Item(length + " " + getContext().getString(R.string.minutes), null, -1, true));
        }
        
        return itemList;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.viewLabelMovieLength);
    }

}

/*
 * Feeds the directors string of a movie event to DetailViewSimpleText as at most one text item,
 * titled from the movie directors string resource.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.events.SearchResultEventItemMovie;

import java.util.ArrayList;

/**
 * Displays the directors of a movie.
 */
public class DetailViewEventMovieDirectors extends DetailViewSimpleText {
    
    /**
     * Constructor
     * @param detailActivity        the parent activity
     */
    public DetailViewEventMovieDirectors(DetailActivityInterface detailActivity) {
        super(detailActivity);
    }

    // ----------------------------------------------------------------------------------
    // overridden methods
    // ----------------------------------------------------------------------------------
    
    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> itemList = new ArrayList<Item>();
        
        // The instanceof guard keeps non-movie events from throwing; for them, and for a null
        // directors value, the returned list is empty. An empty string is not filtered and still
        // becomes an item.
        if (getEvent() instanceof SearchResultEventItemMovie) {
            
            String director = ((SearchResultEventItemMovie) getEvent()).getDirectors();
            
            if (director != null) {
                itemList.add(new Item(director, null, -1, true));
            }
        }
        
        return itemList;
    }

    @Override
    public String getTitle() {
        // Resolved from resources on every call, so the title follows the context's current
        // configuration.
        return getContext().getString(R.string.viewLabelMovieDirectors);
    }
}

/*
 * Combines a movie's country and year of publication into a single text item for
 * DetailViewSimpleText, titled with the year-of-publication label.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.events.SearchResultEventItemMovie;

import java.util.ArrayList;

/**
 * Displays the country and year of publication of a movie.
 */
public class DetailViewEventMovieYearOfPublication extends DetailViewSimpleText {
    
    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================

    
    /**
     * Constructor
     * 
     * @param detailActivity
     *           the parent activity
     */
    public DetailViewEventMovieYearOfPublication(DetailActivityInterface detailActivity) {
        super(detailActivity);
        
    }
    
    // ----------------------------------------------------------------------------------
    // overridden methods
    // ----------------------------------------------------------------------------------
    
    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> itemList = new ArrayList<Item>();
        
        // Both getters cast the event to SearchResultEventItemMovie without a type check, so this
        // view requires a movie event.
        String yearOfPublication = ((SearchResultEventItemMovie) getEvent()).getYearOfPublication();
        String countryOfPublication = ((SearchResultEventItemMovie) getEvent()).getCountryOfPublication();
        String output = "";
        
        // Country comes first, followed by a space. "FR" and "1999" give "FR 1999", only "1999"
        // gives "1999", and only "FR" gives "FR " with a trailing space.
        if (countryOfPublication != null) {
            output += countryOfPublication + " ";
        }
        
        if (yearOfPublication != null) {
            output += yearOfPublication;
        }
        
        // When both values are null the output stays empty and no item is added. Empty strings
        // from the getters are concatenated as they are and can also leave it empty.
        if (output.length() > 0) {
            itemList.add(new Item(output, null, -1, true));
        }
        
        return itemList;
    }
    
    @Override
    public String getTitle() {
        return getContext().getString(R.string.viewLabelMovieYearOfPublication);
    }
}

/*
 * Turns the script text of a movie event into the item list that DetailViewSimpleText displays
 * under the movie script title.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.events.SearchResultEventItemMovie;

import java.util.ArrayList;

/**
 * Displays the script of a movie.
 */
public class DetailViewEventMovieScript extends DetailViewSimpleText {
    
    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    
    /**
     * Constructor
     * 
     * @param detailActivity
     *           the parent activity
     */
    public DetailViewEventMovieScript(DetailActivityInterface detailActivity) {
        super(detailActivity);
    }

    // ============================================================================================
    // OVERRIDDEN
    // ============================================================================================
    
    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> itemList = new ArrayList<Item>();
        
        // Casts without checking the event type, so this view is only valid on movie events; any
        // other event type throws ClassCastException here.
        String script = ((SearchResultEventItemMovie) getEvent()).getScript();
        
        // Only null is filtered; an empty script string still produces one item.
        if (script != null) {
            itemList.add(new Item(script, null, -1, true));
        }
        
        // A new list is built on every call, so a caller can change it without affecting later
        // calls.
        return itemList;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.viewLabelMovieScript);
    }
}

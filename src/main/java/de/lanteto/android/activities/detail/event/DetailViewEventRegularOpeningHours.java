/*
 * Shows the location's regular opening hours as one text item under the regular opening hours
 * title, with the divider switched on at construction rather than on each refresh.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;

import java.util.ArrayList;

/**
 * Displays the regular opening hours of the location.
 */
public class DetailViewEventRegularOpeningHours extends DetailViewSimpleText {
    
    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================

    /**
     * Constructor
     * 
     * @param detailActivity
     *           the parent activity
     */
    public DetailViewEventRegularOpeningHours(DetailActivityInterface detailActivity) {
        super(detailActivity);
        // Set once here; nothing in this class changes the divider again.
        enableDivider(true, false);
    }
    
    // ============================================================================================
    // OVERRIDDEN METHODS
    // ============================================================================================

    
    @Override
    public ArrayList<Item> getItems() {
        ArrayList<Item> itemList = new ArrayList<Item>();
        
        // Read from the event location rather than from the event itself. A null value yields an
        // empty list, while an empty string is still added as an item.
        String openingHours = getEventLocation().getRegularOpeningHours();
        
        if (openingHours != null) {
            itemList.add(new Item(openingHours, null, -1, true));
        }
        
        return itemList;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.viewLabelRegularOpeningHours);
    }
}

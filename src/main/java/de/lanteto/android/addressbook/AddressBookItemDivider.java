package de.lanteto.android.addressbook;

import android.app.Activity;
import android.view.View;

import de.lanteto.android.R;

/**
 * Special list item that shows a divide line in the address book lists.
 */
public class AddressBookItemDivider extends AddressBookListItem 
{
    /**
     * Generates the view of the divide line that's put into the list of the search results.
     * 
     * @param act The activity.
     * @return View The view of the line.
     */
    public View getDividerView(final Activity act)
    {
    	// Inflated with no parent, so no parent layout parameters are applied.
    	return View.inflate(act, R.layout.list_item_divider_events, null);
    }
}

/*
 * Shows the event's description as a single non-clickable multiline row under the description
 * title. A null description yields an empty list, which makes the base class hide the section.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;

import java.util.ArrayList;

public class DetailViewEventDescription extends DetailViewSimpleText {

    
    public DetailViewEventDescription(DetailActivityInterface detailActivity) {
        super(detailActivity);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.viewLabelDescription);
    }

    @Override
    public ArrayList<Item> getItems()
    {
        ArrayList<Item> list = new ArrayList<DetailViewSimpleText.Item>();
        String desctiption = getEvent().getDescription();
        
        // An empty but non-null description still produces a row.
        if(desctiption != null)
        {
            list.add(new DetailViewSimpleText.Item(desctiption, null, -1, true));
        }
       
        return list;
    }
    



}

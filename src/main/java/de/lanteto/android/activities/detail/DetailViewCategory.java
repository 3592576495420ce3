/*
 * Supplies the primary trade name of the entry as the single item of a titled simple-text detail
 * section.
 */
package de.lanteto.android.activities.detail;

import de.lanteto.android.R;

import java.util.ArrayList;

public final class DetailViewCategory extends DetailViewSimpleText
{

    @Override
    public String getTitle()
    {
        return getActivity().getString(R.string.dataEntryDetailPrimaryTrade);
    }

    @Override
    public ArrayList<Item> getItems()
    {
        // Returns null, not an empty list, when the trade name is null or empty.
        ArrayList<Item> list = null;
        if (getEntry().getPrimaryTradeName() != null && getEntry().getPrimaryTradeName().length() > 0)
        {
            list = new ArrayList<DetailViewSimpleText.Item>();
            // The row has only the trade name as text, a null second value, -1 and false.
            list.add(new Item(getEntry().getPrimaryTradeName(), null, -1, false));
        }

        return list;
    }

    public DetailViewCategory(DetailActivityInterface activity)
    {
        super(activity);
    }

}

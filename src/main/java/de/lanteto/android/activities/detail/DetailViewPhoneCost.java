/*
 * Shows each note from the shared phone-cost list as a secondary-level item, in the order the
 * notes were added, and has no title.
 */
package de.lanteto.android.activities.detail;

import de.lanteto.android.R;

import java.util.ArrayList;

public final class DetailViewPhoneCost extends DetailViewSimpleText {

    private ArrayList<String> mPhoneCost;
    private ArrayList<Item> mTextElements = new ArrayList<Item>();

    DetailViewPhoneCost(DetailActivityInterface activity, final ArrayList<String> phoneCost) {
        super(activity);
        mPhoneCost = phoneCost;
    }

    @Override
    public ArrayList<Item> getItems() {
        mTextElements.clear();

        // The list is read on every getItems call, so notes added to it after construction still
        // appear.
        if (mPhoneCost != null) {
            for (int x=0;x<mPhoneCost.size(); x++) {
                mTextElements.add(new Item(mPhoneCost.get(x), null, R.style.detailViewContentSecondaryLevelTextAppearance, true));
            }

        }

        return mTextElements;
    }

    @Override
    public String getTitle() {
        return null;
    }
}

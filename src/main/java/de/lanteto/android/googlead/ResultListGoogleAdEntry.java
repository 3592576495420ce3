/*
 * A result list entry that marks a banner slot, with item type 10 and the ad unit key that
 * GoogleAdHandler.generateAdView takes.
 */
package de.lanteto.android.googlead;

import de.lanteto.android.result.ResultListEntry;

public class ResultListGoogleAdEntry extends ResultListEntry
{

    private int mAdUnit;

    @Override
    public int getItemType()
    {
        return 10;
    }

    public ResultListGoogleAdEntry(int adUnit)
    {
        mAdUnit = adUnit;
    }

    public int getAdUnit()
    {
        return mAdUnit;
    }

}

/*
 * Lists either the credit cards or the loyalty cards of the current entry, chosen by the type
 * passed to the constructor, under a matching title.
 */
package de.lanteto.android.activities.detail;

import de.lanteto.android.R;

import java.util.ArrayList;

public final class DetailViewMediaPaymentMethod extends DetailViewSimpleText {

    public static final int CARD_TYPE_CREDIT = 0;
    public static final int CARD_TYPE_LOYALTY = 1;

    private ArrayList<Item> mTextElements = new ArrayList<Item>();
    private int              mType;

    DetailViewMediaPaymentMethod(DetailActivityInterface activity, int type) {
        super(activity);
        mType = type;
    }

    @Override
    public ArrayList<Item> getItems() {
        // Returns null when the entry lacks a media entry or card data. An unknown type, or a
        // missing card array for the chosen type, gives an empty list instead.
        mTextElements.clear();


        if (getEntry().mediaEntry != null && getEntry().cards != null) {
            String[] cardList = null;
            if (mType == CARD_TYPE_CREDIT) {
                cardList = getEntry().cards.creditCards;
            } else if (mType == CARD_TYPE_LOYALTY) {
                cardList = getEntry().cards.loyaltyCards;
            }
            if (cardList != null) {
                for (String line : cardList) {
                    // Card names are added as they are, null entries included, with style -1.
                    mTextElements.add(new Item(line, null, -1, false));
                }
            }
        } else {
            return null;
        }
        return mTextElements;
    }

    @Override
    public String getTitle() {
        // Stays null for any type other than the two constants above.
        String title = null;

        if (mType == CARD_TYPE_CREDIT) {
            title = getResources().getString(R.string.MediaEntryCreditcardLabel);
        } else if (mType == CARD_TYPE_LOYALTY) {
            title = getResources().getString(R.string.MediaEntryCustomercardLabel);
        }

        return title;
    }
}
